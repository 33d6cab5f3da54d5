/*
 * Writes a solid red 8×8 PNG to a temporary folder and has MediaUtils.loadFileIcon load it into an
 * ImageView. The test then polls until the drawable on the view, drawn into a new bitmap, is red
 * at its centre. NATIVE graphics mode gives real pixel work, so the encoding, the decoding and
 * getPixel deal in real colours.
 */
package com.lenovo.ledriver.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The upload list's file icons: a picture shows itself (through Glide), other files a fixed icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aPictureShowsItsOwnPixels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = tmp.newFile("photo.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(photo);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageView view = new ImageView(context);
        // layout gives the view an 8×8 size, so a loader that sizes its request from the view has
        // non-zero dimensions to work with.
        view.layout(0, 0, 8, 8);
        MediaUtils.loadFileIcon(context, photo.getPath(), view);

        // The loop polls for up to 10 s. The sleep gives background decoding time to run, and
        // idleFor moves the paused main looper forward 50 ms so that posted results and fade steps
        // run.
        long end = System.currentTimeMillis() + 10000;
        while (centreColour(view) != Color.RED && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets the cross-fade run
        }
        assertEquals(Color.RED, centreColour(view));
    }

    /**
     * Returns 0 while the view has no drawable, which never equals Color.RED, so the loop keeps
     * waiting. Otherwise it draws the drawable at 8×8 and reads pixel (4, 4), away from any edge
     * effects of scaling.
     */
    private static int centreColour(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }
}
