/*
 * Checks that saved messages come back into the chat as history. MessageStore's offset paging
 * feeds the chat list, and each pull-down adds the next older ten above the rows already shown.
 * Messages are saved either directly through save or by a real question and answer.
 */
package com.priviren.call.activity;

import static com.priviren.call.activity.ChatActivityTest.ask;
import static com.priviren.call.activity.ChatActivityTest.listeningChat;
import static com.priviren.call.activity.ChatActivityTest.row;
import static com.priviren.call.activity.ChatActivityTest.rowCount;
import static com.priviren.call.util.VoiceConstants.voicePrompts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.priviren.call.AppTestBase;
import com.priviren.call.R;
import com.priviren.call.db.MessageStore;
import com.priviren.call.model.CallRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class HistoryTest extends AppTestBase {

    private MessageStore store;

    @Before
    public void openStore() {
        // Uses the application context, which gives the same singleton the activities use.
        store = MessageStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves messages "0" to "n-1", oldest first, alternately the user's and the robot's. */
    private void save(int n) {
        for (int i = 0; i < n; i++) {
            // The count i % 2 + 1 gives 1 for even i and 2 for odd i, which the list shows as the
            // user's and the robot's rows respectively, for example "me:0" and "robot:1".
            CallRecord message = new CallRecord(String.valueOf(i), i % 2 + 1);
            // Times 1000 + i make message n-1 the newest, so the paging order is known.
            message.setTime(1000 + i);
            store.saveMessage(message);
        }
    }

    /** Drags the chat list down by 200 pixels from its top. */
    private static void pullDown(ChatActivity activity) {
        View layout = activity.findViewById(R.id.swipe_refresh_layout);
        long time = SystemClock.uptimeMillis();
        // Down at y 10, move to y 210 and up there, all at x 50 and one timestamp, give a
        // 200-pixel drag.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 210}, {MotionEvent.ACTION_UP, 210}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], 50, step[1], 0));
        }
        // Idling lets the refresh listener add the loaded rows before the caller checks them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void savedMessagesShowAboveTheWelcomeOnPullDown() throws Exception {
        final ChatActivity first = listeningChat();
        ask(first, "今天天气怎么样");
        final String answer = row(first, 2);
        waitFor(() -> store.getMessages(0).size() == 2);

        // The new chat is its app's second start, so its welcome is voicePrompts[1] and the saved
        // pair loads above it.
        ChatActivity next = Robolectric.buildActivity(ChatActivity.class).setup().get();
        pullDown(next);
        assertEquals(3, rowCount(next));
        assertEquals("me:今天天气怎么样", row(next, 0));
        assertEquals(answer, row(next, 1));
        assertEquals("robot:" + voicePrompts[1], row(next, 2));
    }

    @Test
    public void eachPullDownBringsTheNextOlderTen() {
        save(12);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_recycle_view);

        // Of 12 saved messages the first pull loads the newest ten, "2" to "11", above the
        // welcome: 11 rows.
        pullDown(activity);
        assertEquals(11, rowCount(activity));
        assertEquals("me:2", row(activity, 0));
        assertEquals("robot:11", row(activity, 9));
        // After loading, the list is not at its top, and the last loaded row and the welcome (at
        // index 10) are within view.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 10);
        // A pull while the list is not at its top loads nothing, so the count stays 11.
        pullDown(activity);
        assertEquals(11, rowCount(activity));

        // Scrolled to the top, the first pull loads the last two, "0" and "1", giving 13 rows; the
        // second pull finds none left and the count stays 13.
        for (int count : new int[]{13, 13}) {
            list.setSelection(0);
            ShadowLooper.idleMainLooper();
            pullDown(activity);
            assertEquals(count, rowCount(activity));
            assertEquals("me:0", row(activity, 0));
            assertEquals("robot:1", row(activity, 1));
        }
    }

    @Test
    public void getMessagesSkipsTheNewestAndEndsEmpty() {
        save(10);
        // Offset 0 starts at the newest, "9"; offset 9 skips all but the oldest, "0"; offset 10
        // passes the end and gives an empty list.
        assertEquals("9", store.getMessages(0).get(0).getTitle());
        assertEquals(10, store.getMessages(0).size());
        assertEquals("0", store.getMessages(9).get(0).getTitle());
        assertEquals(1, store.getMessages(9).size());
        assertEquals(0, store.getMessages(10).size());
    }
}
