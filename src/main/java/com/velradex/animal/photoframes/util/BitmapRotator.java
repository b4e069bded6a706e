package com.velradex.animal.photoframes.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Turns a bitmap by a number of degrees, clockwise for positive values.
 */
public class BitmapRotator {

    /**
     * Returns a new bitmap holding the source turned by degrees; for 90 or 270 the width and height
     * swap. The source is left as it is.
     */
    public static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
