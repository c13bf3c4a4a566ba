package com.sdk.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornebex.HotFixManager;
import com.dornebex.redPacket.FloatWindowManager;
import com.dornebex.sdk.SDKEntry;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.sdk.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh platform stand-in on loopback, with the SDK pointed at it and
 * logged out, and without the SDK's singletons that keep an activity of an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTest {

    /**
     * New for each test and stopped after it.
     */
    protected PlatformServer platform;

    @Before
    public void startPlatform() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl carries the one chosen.
        platform = new PlatformServer(0).start();
        SDKSettings.apiUrl = platform.baseUrl();
        SDKSettings.healthUrl = platform.baseUrl();
        // These statics outlive a test in the same JVM, so login state is cleared before each one.
        SDKEntry.getSdkInstance().isLogin = false;
        SDKSettings.uid = "";
        SDKSettings.token = "";
        SDKSettings.uname = "";
        SDKSettings.lb_title = "";
        // Nulling the private "instance" fields makes the next use build new singletons on this
        // test's activity.
        for (Class<?> singleton : new Class<?>[]{HotFixManager.class, FloatWindowManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    /**
     * Runs the main looper, and its clock, until the condition holds, as answers arrive from other
     * threads.
     */
    public static void await(BooleanSupplier condition) {
        // Ten seconds in all before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the looper clock on by 50 ms so delayed posts such as retries run; the
            // sleep gives server and worker threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The demo game, started and initialised against the stand-in. */
    protected MainActivity startGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wait until init reached the server, then run what its answer posted.
        await(() -> platform.paths().contains("index/init"));
        idle();
        return activity;
    }

    /** Logs in through the game's login button and LoginDialog; gives the toast that ends it. */
    protected String login(MainActivity activity, String name, String pwd) {
        // Cleared so a toast from an earlier login cannot end the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.left).performClick();
        idle();
        Dialog dialog = latestDialog();
        type(dialog, "account", name);
        type(dialog, "password", pwd);
        click(dialog, "login");
        // Any toast starting "Login" ends it, success or not; callers check the text.
        await(() -> toast() != null && toast().startsWith("Login"));
        return toast();
    }

    /** The demo game with a new account of this name, password secret1, logged in. */
    protected MainActivity loggedIn(String name) {
        MainActivity activity = startGame();
        platform.createAccount(name, "secret1");
        login(activity, name, "secret1");
        return activity;
    }

    /** Asks for a code to be sent and gives the new one the stand-in sent. */
    protected String newCode(String to, Runnable ask) {
        // Remembered so a code sent before this request does not count.
        String old = platform.lastCode(to);
        ask.run();
        await(() -> platform.lastCode(to) != null && !platform.lastCode(to).equals(old));
        return platform.lastCode(to);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(View any, String name) {
        return any.getContext().getString(ResourceUtil.getStringId(any.getContext(), name));
    }

    public static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), id));
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static void click(Dialog dialog, String id) {
        // Idle after the click so dialogs it opens are shown before the caller looks.
        view(dialog, id).performClick();
        idle();
    }
}
