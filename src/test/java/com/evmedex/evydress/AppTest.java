/*
 * Base class of the Robolectric tests: before each test it starts StandinServer and clears static
 * state that would leak between tests in one JVM. The helpers drive the app as a user would,
 * logging in through the login screen and following started intents with next. They block in
 * waitFor, which idles the main looper until a condition holds, because network replies come from
 * other threads and only reach the UI when the looper runs. settle waits for those threads to end,
 * and sleepClick and tap wait out the fast-click guard between taps.
 */
package com.evmedex.evydress;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmedex.standin.StandinServer;
import com.evmedex.tools.AccessNetwork;
import com.evmedex.tools.ToastUtil;
import com.evmedex.tools.UserInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: starts the stand-in server, logs in through the app's own login screen and
 * opens programs from the main screen's menu, waiting for the replies on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() {
        StandinServer.start();
    }

    /**
     * Clears what an earlier test in the same JVM leaves behind: the latest dialog and toast of the
     * shadows, and the app's fast-click clock (BaseActivity.lastClickTime is static, so a test that
     * starts less than 500 ms after the previous test's last accepted tap would lose its first one).
     */
    @Before
    public void resetSharedState() throws Exception {
        ShadowAlertDialog.reset();
        ShadowDialog.reset();
        resetToasts();
        ToastUtil.reset();          // the app's one Toast is static: let this test's screens make their own
        // The field is private and static, so it is zeroed by reflection on the class with a null
        // target.
        Field last = BaseActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** Answers the latest question dialog (是/否) with yes. */
    public static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper until cond holds (the replies come from other threads). */
    public static void waitFor(BooleanSupplier cond) {
        // Every wait gives up after 60 seconds of wall time, failing the test instead of hanging.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // The looper is idled before each check so replies posted since the last pass are
            // handled first; the 10 ms sleep gives the worker threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Toasts shown when the last waitForToast was satisfied: a later wait needs a toast shown since. */
    private static int toastsSeen;

    /** Forgets the toasts shown so far (ShadowToast and what waitForToast has seen). */
    public static void resetToasts() {
        ShadowToast.reset();
        toastsSeen = 0;
    }

    /**
     * Waits until the given toast text shows in a toast shown since the last waitForToast (the app
     * reuses one Toast, so the same text from an earlier step would otherwise count at once).
     */
    public static void waitForToast(String text) {
        try {
            // Counting shown toasts makes a repeat of the same text wait for a new toast: with
            // toastsSeen at 3 and 3 toasts shown, the wait ends only once a fourth toast with this
            // text appears.
            waitFor(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(ShadowToast.getTextOfLatestToast()));
            toastsSeen = ShadowToast.shownToastCount();
        } catch (AssertionError e) {
            // On timeout the error names both the expected and the latest toast text.
            throw new AssertionError("expected toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts the activity of the next intent the given activity started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The started class is loaded by name and built with the same intent, so its extras
            // reach the new screen.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(cls, intent).setup().get();
            // Settling here means a test starts on a screen whose first load has been answered.
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until the app has no request on its way and its replies are handled, as a user waits for
     * a screen to load: a later search or filter then can't meet the reply of the screen's first load.
     */
    public static void settle() {
        // Worker threads are recognised by the default Thread- name prefix; one counts as busy
        // while AccessNetwork is on its stack or while its stack trace is empty, and the wait
        // lasts until none is busy.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("Thread-")
                && (t.getValue().length == 0 || Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(AccessNetwork.class.getName())))));
        // A final idle handles the replies those threads posted before ending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as ADMIN of the seed account through the login screen and returns the main screen. */
    public static AppmainActivity login() {
        return login("ADMIN", "123456");
    }

    /** Logs in as the given user of the seed account through the login screen. */
    public static AppmainActivity login(String userno, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // Selects the seed account, name demo and id 1, before the login screen is created.
        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("accname", "demo").putLong("accid", 1L).commit();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_userno)).setText(userno);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        // A plain performClick is enough here, since resetSharedState has zeroed the fast-click
        // clock before the test's first tap.
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        AppmainActivity main = next(login);
        waitFor(() -> true);
        return main;
    }

    /** Opens a program the way the menu does and returns its screen. */
    public static <T extends Activity> T runProg(String title, String prog) {
        // AppmainActivity.instance must already be set, which a prior login provides; the
        // program's screen is whatever myRunprog started.
        AppmainActivity.instance.myRunprog(title, prog);
        return next(AppmainActivity.instance);
    }

    public static UserInfo userInfo() {
        return (UserInfo) RuntimeEnvironment.getApplication();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /**
     * Waits out the screens' fast-click guard (BaseActivity.isFastClick: 500 ms of real time between
     * accepted taps) and the replies still on their way.
     */
    public static void sleepClick() {
        try {
            // Sleeps 20 ms past BaseActivity.DELAY so the next tap is accepted, then settles the
            // replies still pending.
            Thread.sleep(BaseActivity.DELAY + 20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        settle();
    }

    /** Taps a view guarded by isFastClick, after waiting out the guard. */
    public static void tap(View v) {
        sleepClick();
        v.performClick();
    }

    /** The first TextView under v (v included) that shows text, or null. */
    public static View find(View v, String text) {
        // Depth-first, parent before children, returning the first view whose whole text matches
        // exactly.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    /** Registers the scan screens' ok/err beeps (R.raw) with the media shadow, which cannot decode them. */
    public static void registerBeeps() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Each beep is registered under its android.resource URI with a 100 ms duration and no
        // preparation delay, so the media shadow can prepare and play it.
        for (int raw : new int[]{R.raw.ok, R.raw.err})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
    }
}
