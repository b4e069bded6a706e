package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder cannot load on this JVM.
 * It shows the GIF's first frame (what BitmapFactory decodes from a GIF), drawn over its bounds
 * at the GIF's own pixel size; it does not animate.
 */
public class GifDrawable extends Drawable {

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    public GifDrawable(String filePath) throws IOException {
        frame = BitmapFactory.decodeFile(filePath);
        if (frame == null) {
            throw new IOException("Cannot decode " + filePath);
        }
    }

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    /**
     * Callers pass 0 (loop forever). A single still frame has nothing to loop, so this changes
     * nothing.
     */
    public void setLoopCount(int loopCount) {
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
