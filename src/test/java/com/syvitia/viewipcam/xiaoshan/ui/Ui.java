/*
 * Drives the app's screens under Robolectric as a user and the Android host would: typing,
 * clicking by visible text, reading text and list rows, and following the intents a screen starts.
 * The app does its work on its own threads, so waitFor and idleFor run the main looper in small
 * steps until that work's results have been posted back. openLogin and login chain these helpers
 * from a fresh install to the intent of the screen after login. open checks that each intent names
 * the expected activity before building it. Reflective helpers read state that no view shows,
 * including the logins open in ShadowRDSDK.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.viewipcam.stubs.Host;
import com.syvitia.viewipcam.stubs.ShadowRDSDK;
import com.syvitia.viewipcam.xiaoshan.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What a user does on the screens, and the host's part: the looper runs while the app's threads work. */
final class Ui
{
    /** Clicks the view that shows the given text. */
    static void click(Activity activity, int textId)
    {
        // findViewsWithText matches views whose text contains the string, ignoring case; when
        // several match, the first one found is clicked.
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId),
            View.FIND_VIEWS_WITH_TEXT);
        // With no match, get(0) throws IndexOutOfBoundsException instead of clicking nothing.
        views.get(0).performClick();
    }

    /**
     * Sets the text directly, with no key events; the view must be a TextView or the cast throws.
     */
    static void type(Activity activity, int id, String text)
    {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException
    {
        // The deadline is in wall-clock time; the 1000L keeps the multiplication in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean())
        {
            // The condition is tested before the deadline, so a condition that already holds
            // returns even after time is up.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives the app's threads time to run; the looper's clock is then moved
            // on by the same 50 ms, so posts delayed on the main thread fire at roughly the real
            // pace.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void idleFor(int millis)
    {
        // Only the looper's clock moves here, with no real sleep, so background threads get no
        // extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A fresh install: the SDK service runs, the welcome screen stores the default server and opens the login. */
    static MainLoginActivity openLogin() throws InterruptedException
    {
        // The service's binder has to be registered before any screen binds to it.
        Host.startService();
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // peek leaves the intent in place; the following getNextStartedActivity takes it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null, 5);
        return open(MainLoginActivity.class, shadowOf(welcome).getNextStartedActivity());
    }

    /** Logs in and waits for the next screen's intent, or for a toast. */
    static Intent login(MainLoginActivity login, String user, String password, int seconds) throws InterruptedException
    {
        type(login, R.id.ed_user, user);
        type(login, R.id.ed_password, password);
        // The count is taken before the click, so a toast shown earlier cannot end the wait.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts, seconds);
        // Returns null when a toast, rather than a new screen, ended the wait.
        return shadowOf(login).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> screen, Intent intent)
    {
        // The actual class name is the failure message; an intent with no component throws a
        // NullPointerException here.
        assertTrue(intent.getComponent().getClassName(), screen.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The value under key in each row of a list. */
    static List<Object> rows(Activity activity, int listId, String key)
    {
        ListView list = activity.findViewById(listId);
        List<Object> values = new ArrayList<Object>();
        // Every adapter item must be a Map or the cast throws; a row without the key adds null.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            values.add(((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
        return values;
    }

    static void tapRow(Activity activity, int listId, int position)
    {
        ListView list = activity.findViewById(listId);
        // Builds a fresh row view for the position and passes the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A private field that nothing on the screen shows. */
    static Object field(Object owner, String name) throws ReflectiveOperationException
    {
        // getDeclaredField searches only the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The live threads inside a method of owner whose name ends with method. */
    static List<Thread> running(Class<?> owner, String method)
    {
        List<Thread> threads = new ArrayList<Thread>();
        // The thread is added once, even when several of its frames match; the method name is
        // matched by suffix only.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(owner.getName()) && frame.getMethodName().endsWith(method)
                    && !threads.contains(thread))
                    threads.add(thread);
        });
        return threads;
    }

    /** The logins that the camera SDK stand-in holds open. */
    static int openSessions() throws ReflectiveOperationException
    {
        java.lang.reflect.Field handles = ShadowRDSDK.class.getDeclaredField("s_handles");
        handles.setAccessible(true);
        // The field is static, hence get(null); the map's size is the count of open logins.
        return ((Map<?, ?>) handles.get(null)).size();
    }

    static String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }
}
