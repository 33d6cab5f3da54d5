/*
 * Reads a picture file's EXIF orientation tag as a rotation angle and applies an angle to a
 * bitmap; the value readPictureDegree returns is in the form rotateBitmap's degrees parameter
 * takes.
 */
package com.lenovo.ledriver.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a picture's thumbnail upright by the orientation its EXIF data records.
 */
public class BitmapUtils {

    /** The rotation in degrees (0, 90, 180 or 270) the picture's EXIF orientation asks for. */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            // A missing tag falls back to ORIENTATION_NORMAL, which the switch maps to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Flipped and transposed orientations also land here, so mirrored pictures are not
                // turned.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as upright instead of failing the caller.
            return 0;
        }
    }

    /** The bitmap turned by the given degrees; a null bitmap or no turn gives the bitmap as is. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The whole bitmap is drawn through the matrix, and filter true smooths the turned pixels;
        // for 90 or 270 the sides swap, so 400x300 comes out 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
