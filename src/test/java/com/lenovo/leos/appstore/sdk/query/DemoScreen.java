/*
 * Each capture prints the texts of a window and then draws the window into a bitmap, using the
 * root view's current width and height. The activity is therefore made visible, and the dialog is
 * shown, before print is called, so both roots have been laid out. The dialog is taken from
 * ShadowDialog only after the click's work has run on the main looper.
 */
package com.lenovo.leos.appstore.sdk.query;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.IOException;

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

/**
 * Not a test: starts the demo's MainActivity with the demo's table, prints the visible texts and
 * writes target/demo-screen.png, then clicks its button and does the same for the update dialog
 * (target/demo-dialog.png). Run: see README, "Demo".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoScreen {

    @Test
    public void show() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        print(screen, "target/demo-screen.png");

        activity.findViewById(R$id.button).performClick();
        // idle runs the work posted by the click, so the dialog exists before getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/demo-dialog.png");
    }

    private static void print(View root, String png) throws IOException {
        System.out.println("== " + png);
        printTexts(root);
        // Bitmap.createBitmap throws for a width or height of 0, so a root that has not been laid
        // out fails here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a target folder must
        // already exist there; try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks depth first and skips a view together with its whole subtree when isShown is false,
     * which happens when the view or any ancestor is not visible. Only non-empty TextView texts
     * are printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
