package com.lenovo.ledriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

    @Test
    public void start() throws Exception {
        server.Stubs.start();
        String flow = System.getProperty("start.flow", "splash");
        Activity screen = launch("com.lenovo.ledriver.activity.SplashActivity");
        show(screen);
        screen = next(screen);
        show(screen);
        png(screen, new File("target/start-" + flow + ".png"));
    }

    /** Creates, starts and resumes the activity the way the launcher would. */
    public static Activity launch(String className) throws Exception {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class)).setup().get();
    }

    /** Lets the app's posted work and server round trips run for up to ten seconds of app time. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the given one opened (created and resumed), or the same one if it opened none. */
    public static Activity next(Activity from) throws Exception {
        settle();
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
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.add("toast: " + toast);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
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
