/*
 * Opens chat menu items and follows them into the voice chooser, the about dialog and the contact
 * web page. openMenuItem opens the popup and taps an item, and choose runs the chooser as a
 * separate activity and hands its result back to the chat by hand. Each test begins with a new
 * chat built in openChat.
 */
package com.priviren.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;
import com.priviren.call.AppTestBase;
import com.priviren.call.R;
import com.priviren.call.custom.ConfirmDialog;
import com.priviren.identity.InstallationId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppTestBase {

    private ChatActivity chat;

    @Before
    public void openChat() {
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
    }

    private void openMenuItem(int id) {
        // Tapping the submenu opens a popup window; tapping an item must also dismiss it.
        chat.findViewById(R.id.submenu).performClick();
        PopupWindow popup = shadowOf(chat.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
    }

    /** A group row as "title:name,name,…", with D after each name whose head shows as a dialect. */
    private static String group(View row) {
        // Each person shows either the plain head or the dialect head; whichever is visible must
        // have a background, and D marks the dialect one.
        StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.title)).getText() + ":");
        GridView grid = row.findViewById(R.id.voicePeopleGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View person = grid.getChildAt(i);
            View head = person.findViewById(R.id.peopleHead);
            View dialectHead = person.findViewById(R.id.peopleHeadDialect);
            View shown = head.getVisibility() == View.VISIBLE ? head : dialectHead;
            assertNotNull(shown.getBackground());
            text.append(((TextView) person.findViewById(R.id.peopleName)).getText())
                    .append(shown == dialectHead ? "D," : ",");
        }
        return text.toString();
    }

    /** Opens the chooser from the menu, taps a person of a group, and hands the choice back to the chat. */
    private void choose(int groupPosition, int personPosition) {
        openMenuItem(R.id.tv_voice);
        // The chooser is started for a result with request code 0, and its intent is reused to
        // build it.
        IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);
        VoicePeopleActivity chooser = Robolectric.buildActivity(VoicePeopleActivity.class, request.intent).setup().get();
        RecyclerView groups = chooser.findViewById(R.id.group_list);
        assertEquals("普通话:小燕,小宇,小峰,小琪,", group(groups.getChildAt(0)));
        assertEquals("方言:粤语D,东北话D,四川话D,河南话D,湖南话D,陕西话D,", group(groups.getChildAt(1)));

        GridView grid = groups.getChildAt(groupPosition).findViewById(R.id.voicePeopleGrid);
        // Each position is passed both as the position and as the id of the tapped grid cell.
        grid.performItemClick(grid.getChildAt(personPosition), personPosition, personPosition);
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver the chooser's result by itself, so its code and intent are
        // passed to the chat here.
        shadowOf(chat).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void voiceChoiceSetsTheSynthesizerVoice() {
        // Group 1 starts at index 4, so person 2 is index 6, whose code is "xiaorong".
        choose(1, 2);
        assertEquals("xiaorong", SpeechSynthesizer.getSynthesizer().getParameter("voice_name"));
        choose(0, 0);
        assertEquals("xiaoyan", SpeechSynthesizer.getSynthesizer().getParameter("voice_name"));

        openMenuItem(R.id.tv_voice);
        // A cancelled chooser with no data leaves the last chosen voice in place.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("xiaoyan", SpeechSynthesizer.getSynthesizer().getParameter("voice_name"));
    }

    @Test
    public void aboutShowsTheVersionWithOneButton() {
        openMenuItem(R.id.tv_about);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The message starts with the version line, and the dialog shows only the commit button,
        // with yes and no gone.
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("当前版本 1.0\n"));
        TextView commit = dialog.findViewById(R.id.commit);
        assertEquals("我知道了", commit.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.yes).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.no).getVisibility());

        commit.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contactCloudOpensThisInstallationsPage() {
        // The contact item is found by its label, not by id.
        clickText(chat, "通讯录云备份");

        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The loaded address must end with this installation's id, the same one WebActivity reads.
        assertEquals("https://www.voice-assistant.example/dial/contact?uuid=" + InstallationId.getId(web),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
