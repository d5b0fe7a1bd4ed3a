/*
 * Drives ChatActivity under Robolectric against the speech classes' test hooks and the server
 * started by AppTestBase. It checks the welcome flow, the question-and-answer cycle, permission
 * handling and dialing. The static helpers read rows, answer permission dialogs, finish speech and
 * reach the listening state, and HistoryTest reuses them. Most tests follow the same order: build
 * the activity, grant recording, let the welcome speech and ding finish, wait 500 ms, then hear a
 * question and wait for two new rows.
 */
package com.priviren.call.activity;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.priviren.call.util.VoiceConstants.voicePrompts;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import assistant.AssistantServer;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.priviren.call.AppTestBase;
import com.priviren.call.R;
import com.priviren.call.db.MessageStore;
import com.priviren.call.prefs.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends AppTestBase {

    /**
     * The text of a row, marked "me:" for the user's own rows and "robot:" for the robot's.
     */
    public static String row(ChatActivity activity, int position) {
        // Asks the adapter for a new view at the position, with no view to recycle, so any row can
        // be read even when it is scrolled off screen.
        RecyclerView list = activity.findViewById(R.id.message_recycle_view);
        View view = list.getAdapter().getView(position, null, list);
        TextView mine = view.findViewById(R.id.right_msg);
        // Only the user's rows contain a right_msg view; every other row is read from left_msg.
        return mine != null ? "me:" + mine.getText() : "robot:" + ((TextView) view.findViewById(R.id.left_msg)).getText();
    }

    public static int rowCount(ChatActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.message_recycle_view)).getCount();
    }

    /**
     * Answers the permission dialog that the activity opened last, as the user would.
     */
    public static void answerPermission(ChatActivity activity, int result) {
        // Robolectric starts permission requests as activities, so the request is the next started
        // intent and its extra names the requested permissions.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (result == PERMISSION_GRANTED) {
            // The grant is made at application level first, so later permission checks see it as
            // well as the delivered result.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // The results array holds a single entry, which matches the one-permission requests made
        // in these tests.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /**
     * Lets the speech end; the ding then loads and plays.
     */
    public static void finishSpeech(ChatActivity activity) throws Exception {
        // A minute of looper time lets the synthesizer report completion; the ding plays only once
        // its resource is reported loaded.
        ShadowLooper.idleMainLooper(1, MINUTES);
        ShadowSoundPool soundPool = shadowOf((SoundPool) getField(activity, "soundPool"));
        soundPool.notifyResourceLoaded(R.raw.ding, true);
        assertTrue(soundPool.wasResourcePlayed(R.raw.ding));
        // Clearing the play record stops a later finishSpeech call from passing on this earlier
        // play.
        soundPool.clearPlayed();
    }

    /**
     * A new chat, its welcome spoken, listening.
     */
    public static ChatActivity listeningChat() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        answerPermission(activity, PERMISSION_GRANTED);
        finishSpeech(activity);
        // Listening starts 500 ms after the ding; welcomeIsSpokenThenDingLeadsIntoListening shows
        // that 499 ms is not yet enough.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        return activity;
    }

    /**
     * Hears the words and waits for the server's answer.
     */
    public static void ask(final ChatActivity activity, String words) throws Exception {
        // The count is taken before hearing, so the user's row is expected at index count right
        // away.
        final int count = rowCount(activity);
        SpeechRecognizer.hear(words);
        assertEquals("me:" + words, row(activity, count));
        // The answer arrives from the server off the main looper, so waitFor polls until both the
        // user's row and the robot's row have been added.
        waitFor(() -> rowCount(activity) == count + 2);
    }

    @Test
    public void welcomeIsSpokenThenDingLeadsIntoListening() throws Exception {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity activity = controller.get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 belongs to the recording permission; askToCallTheBank shows code 1 for
        // calling.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(1, rowCount(activity));
        assertEquals("robot:" + voicePrompts[0], row(activity, 0));
        assertEquals(voicePrompts[0], SpeechSynthesizer.getSynthesizer().getSpokenText());
        // The start counter is 1 after the first launch, and the welcome text is voicePrompts[0].
        assertEquals(1, PreferenceHelper.getInstance(activity).getInt("app_start_count", 0));

        finishSpeech(activity);
        // 499 ms then 1 ms more pins the listening delay at 500 ms after the ding.
        ShadowLooper.idleMainLooper(499, MILLISECONDS);
        assertFalse(SpeechRecognizer.getRecognizer().isListening());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(SpeechRecognizer.getRecognizer().isListening());

        // The second launch raises the start count to 2, so its welcome switches to
        // voicePrompts[1].
        controller.pause().stop().destroy();
        assertEquals("robot:" + voicePrompts[1], row(Robolectric.buildActivity(ChatActivity.class).setup().get(), 0));
    }

    @Test
    public void heardQuestionIsAnsweredSpokenSavedThenListensAgain() throws Exception {
        final ChatActivity activity = listeningChat();
        ask(activity, "今天天气怎么样");

        // Index 2 is the answer: row 0 is the welcome and row 1 is the question.
        String answer = row(activity, 2);
        assertTrue(answer, answer.contains("今天天气怎么样"));
        assertEquals(answer, "robot:" + SpeechSynthesizer.getSynthesizer().getSpokenText());
        // Both the question and the answer are saved, making two rows; the check polls because
        // saving may complete after the rows appear.
        waitFor(() -> MessageStore.getInstance(activity).getMessages(0).size() == 2);
        // While the answer is spoken the recognizer is off; it resumes only after the speech, the
        // ding and the 500 ms delay.
        assertFalse(SpeechRecognizer.getRecognizer().isListening());
        finishSpeech(activity);
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertTrue(SpeechRecognizer.getRecognizer().isListening());
    }

    @Test
    public void silenceEnablesTheMicButton() throws Exception {
        ChatActivity activity = listeningChat();
        View voiceButton = activity.findViewById(R.id.iv_voice);
        assertFalse(voiceButton.isEnabled());

        // An empty recognition result stops listening and enables the mic button; tapping it
        // starts listening again and disables it.
        SpeechRecognizer.hear("");
        assertTrue(voiceButton.isEnabled());
        assertFalse(SpeechRecognizer.getRecognizer().isListening());
        voiceButton.performClick();
        assertFalse(voiceButton.isEnabled());
        assertTrue(SpeechRecognizer.getRecognizer().isListening());
    }

    @Test
    public void tappingARobotRowStopsTheSpeech() throws Exception {
        // The permission is never answered here, so the welcome is still being spoken.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_recycle_view);
        assertTrue(SpeechSynthesizer.getSynthesizer().isSpeaking());

        list.getChildAt(0).findViewById(R.id.left_msg).performClick();
        assertFalse(SpeechSynthesizer.getSynthesizer().isSpeaking());
        assertTrue(activity.findViewById(R.id.iv_voice).isEnabled());
        // Stopping the speech by a tap skips the ding, so even a minute later listening does not
        // start by itself.
        ShadowLooper.idleMainLooper(1, MINUTES);
        assertFalse(SpeechRecognizer.getRecognizer().isListening());
    }

    @Test
    public void refusingTheRecordPermissionClosesTheChat() {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        answerPermission(activity, PERMISSION_DENIED);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReplyWithoutAnAnswerAsksToSayItAgain() throws Exception {
        // The server is static, so its chat handler is swapped for one that always answers an
        // empty object, and the finally block restores the usual handler for later tests.
        Field field = AssistantServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(null);
        server.removeContext("/dial/chat/info");
        server.createContext("/dial/chat/info", exchange -> {
            // The declared length 2 matches the two bytes of "{}".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        try {
            ChatActivity activity = listeningChat();
            ask(activity, "你好");
            // A reply without an answer gives a fixed robot row, and the same text is spoken.
            assertEquals("robot:没听清，请再说一遍", row(activity, 2));
            assertEquals("没听清，请再说一遍", SpeechSynthesizer.getSynthesizer().getSpokenText());
        } finally {
            server.removeContext("/dial/chat/info");
            server.createContext("/dial/chat/info", new AssistantServer());
        }
    }

    @Test
    public void cancelledPermissionRequestsCountAsRefused() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // A cancelled result with no data counts as a refusal: for recording the chat closes, and
        // for calling only a toast is shown.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(chat.isFinishing());

        ChatActivity activity = askToCallTheBank();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("请到设置中开启拨号权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The named number is shown as the robot's row and the call permission is requested with code
     * 1; the mic button is then enabled rather than listening resuming.
     */
    private ChatActivity askToCallTheBank() throws Exception {
        ChatActivity activity = listeningChat();
        ask(activity, "打电话给工商银行");
        assertEquals("robot:95588", row(activity, 2));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{CALL_PHONE}, request.requestedPermissions);
        assertTrue(activity.findViewById(R.id.iv_voice).isEnabled());
        return activity;
    }

    @Test
    public void callingAListedNameDialsItsNumber() throws Exception {
        ChatActivity activity = askToCallTheBank();
        answerPermission(activity, PERMISSION_GRANTED);

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95588", call.getDataString());
        // Masking checks that NEW_TASK is set while allowing other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void refusedCallPermissionOnlyTellsWhereToAllowIt() throws Exception {
        ChatActivity activity = askToCallTheBank();
        answerPermission(activity, PERMISSION_DENIED);

        assertEquals("请到设置中开启拨号权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void callingAnUnlistedNameOnlyAnswers() throws Exception {
        ChatActivity activity = listeningChat();
        // An unlisted name produces only a spoken answer that mentions the name.
        ask(activity, "打电话给张三");

        String answer = row(activity, 2);
        assertTrue(answer, answer.contains("张三"));
        assertEquals(answer, "robot:" + SpeechSynthesizer.getSynthesizer().getSpokenText());
        // The last request is still the recording one (code 2), so no call permission was asked
        // for.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
