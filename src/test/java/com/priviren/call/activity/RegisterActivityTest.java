/*
 * Robolectric tests of the login screen. Entering a username and password and clicking login shows
 * a LoadingDialog while the check runs. The test expects the pair zhangsan/123456 to finish the
 * screen, start ChatActivity and store the username; a wrong or empty entry gets an error alert. A
 * screen destroyed mid-login must show no alert, and the skip text opens chat without any login.
 */
package com.priviren.call.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.priviren.call.AppTestBase;
import com.priviren.call.R;
import com.priviren.call.custom.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class RegisterActivityTest extends AppTestBase {

    /**
     * Read after a login to check the username the activity stored in its preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The result arrives later, so callers must wait on a condition before checking it.
     */
    private void login(RegisterActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void listedAccountOpensChat() throws Exception {
        final RegisterActivity activity = (RegisterActivity) launch();
        login(activity, "zhangsan", "123456");

        // Checked straight after the click, before waitFor, since the loading dialog is dismissed
        // once the login ends.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE; the activity must have saved the name under the key "username"
        // in "first_pref".
        assertEquals("zhangsan", app.getSharedPreferences("first_pref", 0).getString("username", null));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        final RegisterActivity activity = (RegisterActivity) launch();
        final Button loginButton = activity.findViewById(R.id.login);
        // Two passes: "wrong" with username "zhangsan", then an empty password with an empty
        // username; both must get the same message.
        for (String password : new String[]{"wrong", ""}) {
            login(activity, password.isEmpty() ? "" : "zhangsan", password);
            // The button stays disabled from the click until the alert is dismissed, so a second
            // request cannot start meanwhile.
            assertFalse(loginButton.isEnabled());
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("账号或密码错误", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The click's handling runs on the main looper, so it must be idled before the button
            // is checked again.
            ShadowLooper.idleMainLooper();
            assertTrue(loginButton.isEnabled());
            // Without the reset, the next pass's waitFor would match this pass's AlertDialog at
            // once.
            ShadowDialog.reset();
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aScreenClosedDuringTheLoginShowsNoDialog() throws Exception {
        // Built through a controller rather than launch so the test can drive pause, stop and
        // destroy itself.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        login(controller.get(), "zhangsan", "wrong");
        // The screen is destroyed while the login request is still pending.
        controller.pause().stop().destroy();

        // Waits until the reply has posted its work to the main looper, then runs that work.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper();
        // The loading dialog is still the latest dialog, so no alert was opened for the destroyed
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
    }

    @Test
    public void closeSkipsLogin() throws Exception {
        RegisterActivity activity = (RegisterActivity) launch();
        clickText(activity, "跳过");

        assertTrue(activity.isFinishing());
        assertEquals(ChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
