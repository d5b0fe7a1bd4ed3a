package com.priviren.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import assistant.AssistantServer;
import com.priviren.call.db.MessageStore;
import com.priviren.call.prefs.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test with the stand-in server up and the app's singletons new, as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshInstall() throws Exception {
        // Robolectric gives each test a new Application while static fields persist. Clearing them
        // makes the next getInstance bind to that Application.
        AssistantServer.start();
        clearStatic(PreferenceHelper.class, "instance");
        clearStatic(MessageStore.class, "instance");
    }

    /**
     * Starts the activity that the manifest declares as the launcher.
     */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without a launcher activity in the manifest, launcher is null and this line throws
        // NullPointerException.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /**
     * Clicks the view that shows the text, as the user would.
     */
    public static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Any view whose text contains the string matches, ignoring case. The first match is
        // clicked, and no match throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    public static Object getField(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, while background threads do their work.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 500 rounds with 20 ms sleeps, about ten seconds, then makes one last check.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            // Work posted to the main looper by background threads runs only when the looper is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }
}
