/*
 * Drives the app's launch in one test method. start picks a flow from the start.flow system
 * property, prepares the environment, launches the splash screen and follows the screens it opens.
 * The helpers are public and static so that other tests can reuse them. They share only
 * Robolectric's queues of started activities, which started and next consume, and the main looper
 * that settle runs, so a screen is read only after settle has let posted work finish.
 */
package com.lenovo.ledriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ledriver.R;
import com.lenovo.ledriver.utils.PrefsUtils;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, its host here: runs the launcher activity (SplashActivity)
 * with the stand-in servers up, follows the screens it opens, prints what each shows and writes a
 * PNG of the last one to target/start-&lt;flow&gt;.png. Run by
 * {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.flow=splash]}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * The "splash" and "offline" flows follow one screen past the splash. "first" also walks the
     * guide before logging in. "later" and any other name go straight to the login screen.
     */
    @Test
    public void start() throws Exception {
        String flow = System.getProperty("start.flow", "splash");
        servers();
        Activity screen;
        if (flow.equals("offline")) {
            // With no active network, ConnectivityManager checks such as NetworkUtil.hasNetwork
            // report no connection.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        if (flow.equals("later")) {
            // A later run: Main was reached before and the account SDK still holds the user.
            PrefsUtils.putValue(RuntimeEnvironment.getApplication(), "is_open_main_activity_key", true);
        }
        screen = launch("com.lenovo.ledriver.activity.SplashActivity");
        show(screen);
        if (flow.equals("splash") || flow.equals("offline")) {
            screen = next(screen);
        } else {
            if (flow.equals("first")) {
                screen = next(screen);
                guidePages(screen);
                // The experience button sits inside a guide page, so it is found through the pager
                // once guidePages has left it on the last page.
                screen.findViewById(R.id.vp_guide).findViewById(R.id.btn_experence).performClick();
            }
            // The account is made just before login with the same password, so the credentials
            // typed in are valid.
            screen = signIn(phone(), "secret1");
        }
        show(screen);
        // The file name carries the flow, so runs of different flows don't overwrite each other's
        // picture.
        png(screen, new File("target/start-" + flow + ".png"));
    }

    /** The stand-in servers, and the app's package signed as the account SDK expects. */
    public static void servers() throws Exception {
        // Started before anything else, so the first requests have servers to reach.
        server.Stubs.start();
        Context app = RuntimeEnvironment.getApplication();
        // Replaces the package's signatures, so code that reads the app's signing certificate gets
        // this one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("3082010a0282010100c0ffee")};
    }

    /** A fresh phone account at the account stand-in, made through the account SDK's own calls. */
    public static String phone() {
        Context app = RuntimeEnvironment.getApplication();
        // The number of microseconds modulo 10^8 is added to 13900000000, which keeps the number
        // eleven digits long and starting with 139, as checkPhoneNum needs. For example,
        // 123456789012 microseconds gives 56789012 and the number 13956789012.
        String phone = String.valueOf(13900000000L + (System.nanoTime() / 1000) % 100000000L);
        LenovoIdServerApi.getRegistByPhoneVC(app, phone);
        // Runs after the code request; it passes the code AccountServer.code holds for the number,
        // with country "+86" and the password signIn uses.
        LenovoIdServerApi.regLogin(app, phone, AccountServer.code(phone), "+86", null, "secret1");
        return phone;
    }

    /** Shows the guide's three pages in turn; stays on the last. */
    public static void guidePages(Activity guide) throws Exception {
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        for (int i = 0; i < 3; i++) {
            // Jumping without smooth scrolling, then settling, lets each page be laid out before
            // it is printed.
            pager.setCurrentItem(i, false);
            settle();
            show(guide);
        }
    }

    /** Fills the account SDK's login screen the app opened, then follows to the screen login leads to. */
    public static Activity signIn(String account, String password) throws Exception {
        settle();
        // The login screen was opened by the app, not by this test, so it is taken from the queue
        // of started activities.
        Activity login = started("PsLoginActivity");
        show(login);
        ((EditText) login.findViewById(R.id.accountName)).setText(account);
        ((EditText) login.findViewById(R.id.accountPassword)).setText(password);
        login.findViewById(R.id.b_login).performClick();
        settle();
        return started("MainActivity", "ActivateGuideActivity");
    }

    /** Starts the first screen the app asked for whose class name ends with one of the names. */
    public static Activity started(String... names) throws Exception {
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so intents that match none of the
        // names are dropped and later calls won't see them.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            for (String name : names) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith(name)) {
                    // setup() runs create, start and resume with the recorded intent, so the
                    // screen receives the extras it was started with.
                    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup().get();
                }
            }
        }
        throw new AssertionError("none of " + java.util.Arrays.toString(names) + " was started");
    }

    /** Creates, starts and resumes the activity the way the launcher would. */
    public static Activity launch(String className) throws Exception {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class)).setup().get();
    }

    /** Lets the app's posted work and server round trips run for up to ten seconds of app time. */
    public static void settle() throws InterruptedException {
        // 100 rounds of 100 ms advance the looper clock by ten seconds. The 20 ms real sleep in
        // each round gives background threads about two seconds of wall time to post their
        // results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Runs whatever became due during the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the given one opened (created and resumed), or the same one if it opened none. */
    public static Activity next(Activity from) throws Exception {
        settle();
        // Reads only what this activity started, unlike started, which reads the application's
        // queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return from;
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The texts a user sees: the screen's shown text views, then a dialog's and the last toast. */
    public static List<String> texts(Activity screen) {
        List<String> out = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is read.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        // ShadowToast keeps the latest toast of the whole run, so it may have been shown on an
        // earlier screen.
        if (toast != null) {
            out.add("toast: " + toast);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        // The visible-rect check leaves out text views that are laid out but entirely off screen
        // or clipped away.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public static void show(Activity screen) {
        System.out.println("[" + screen.getClass().getSimpleName() + "] " + texts(screen));
    }

    /** Draws the screen's window into a PNG. */
    public static void png(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // Width and height are at least 1, because createBitmap rejects a zero size, such as a
        // window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target directory when it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("screen written to " + file);
    }
}
