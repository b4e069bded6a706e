/*
 * Tests the cut-out screen: CroppingActivity loads a picked PNG scaled to fit its view. SomeView
 * collects the touched outline points in the static SomeView.points, and OK cuts the image along
 * them and starts MainActivity. After OK the results sit in static fields: croppedBitmap holds the
 * whole scaled image, and maskedBitmap is the same size with pixels outside the outline
 * transparent, or null when the outline encloses nothing. The tests also cover computeScale, the
 * offset sliders, undo, redo, reset and rotate, and the help dialog that stops showing once its
 * box is ticked.
 */
package com.velradex.animal.photoframes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velradex.animal.photoframes.activity.CroppingActivity;
import com.velradex.animal.photoframes.activity.MainActivity;
import com.velradex.animal.photoframes.activity.Share_Image_Activity;
import com.velradex.animal.photoframes.views.SomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cut-out screen (CroppingActivity with SomeView): an outline drawn by touch and OK cut the
 * image out and open the editor; the rules behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class CutOutTest {

    /** Starts the screen on a w x h PNG, left half red and right half blue, as a gallery pick. */
    private CroppingActivity open(int w, int h) throws Exception {
        // Left half red, right half blue, so a pixel's colour shows which side of the source it
        // came from.
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        for (int x = w / 2; x < w; x++) for (int y = 0; y < h; y++) image.setPixel(x, y, Color.BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class)
                .putExtra("path", file.getPath()).putExtra("isfrom", 1);
        // visible() attaches the window, so the view has its real layout size before the test
        // reads it.
        CroppingActivity activity = Robolectric.buildActivity(CroppingActivity.class, intent).setup().visible().get();
        // Runs anything posted during start-up before the test reads state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** One finger stroke: DOWN at the first point, MOVE through the rest, UP at the last. */
    private static void stroke(View view, int... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Only the first pair is a DOWN; with a single pair the stroke is just DOWN and UP at
            // one point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Clicks OK and waits until, after the background cut and the ad, it starts and finishes. */
    private static Intent ok(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.crop_ok).performClick();
        Intent next = null;
        // Up to 1000 rounds, about 10 s of real time; the loop ends once an activity has been
        // started and this one is finishing, idling the looper and sleeping so work on other
        // threads can complete.
        for (int i = 0; i < 1000 && (next == null || !activity.isFinishing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    @Test
    public void outlineAndOkCutTheImageOutAndOpenTheEditor() throws Exception {
        // 200x100 fills the 320 px wide view: 320x160, centred at y 127..287
        CroppingActivity activity = open(200, 100);
        View view = activity.findViewById(R.id.customview);
        // Before any stroke croppedBitmap is the size of the whole view, with the scaled image
        // centred in it.
        assertEquals(view.getWidth(), CroppingActivity.croppedBitmap.getWidth());
        assertEquals(view.getHeight(), CroppingActivity.croppedBitmap.getHeight());
        // top is the row where the 160 px high image begins, and 5 px above it the bitmap is
        // empty.
        int top = (view.getHeight() - 160) / 2;
        assertEquals(Color.RED, CroppingActivity.croppedBitmap.getPixel(100, top + 80));
        assertEquals(0, CroppingActivity.croppedBitmap.getPixel(100, top - 5));

        // a triangle across the red/blue border
        stroke(view, 100, top + 20, 220, top + 20, 160, top + 140);
        Intent next = ok(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Bitmap masked = CroppingActivity.maskedBitmap;
        Bitmap cropped = CroppingActivity.croppedBitmap;
        assertEquals(masked.getWidth(), cropped.getWidth());
        assertEquals(masked.getHeight(), cropped.getHeight());
        // the outline points moved with the bounds: the triangle's corners, shifted by (dx, dy)
        Point first = SomeView.points.get(0);
        // dx and dy are the first point's shift; the other two points must move by the same
        // amount, so the outline is translated, not rescaled.
        int dx = 100 - first.x, dy = top + 20 - first.y;
        assertEquals(3, SomeView.points.size());
        assertEquals(new Point(220 - dx, top + 20 - dy), SomeView.points.get(1));
        assertEquals(new Point(160 - dx, top + 140 - dy), SomeView.points.get(2));
        // All corners stay within the masked bitmap.
        assertTrue(first.x >= 0 && first.y >= 0 && 220 - dx < masked.getWidth() && top + 140 - dy < masked.getHeight());
        // inside the outline the image shows; outside it is transparent though the image is there
        assertEquals(Color.RED, masked.getPixel(130 - dx, top + 40 - dy));
        assertEquals(Color.BLUE, masked.getPixel(190 - dx, top + 40 - dy));
        // (110, top+120) lies left of the triangle's edge from (100,top+20) to (160,top+140),
        // which at that height is at x 100 + 60*100/120 = 150.
        assertEquals(0, Color.alpha(masked.getPixel(110 - dx, top + 120 - dy)));
        assertEquals(Color.RED, cropped.getPixel(110 - dx, top + 120 - dy));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutOutlineTheWholeImageIsKept() throws Exception {
        // 100x200 fills the 415 px high view: 207x415, centred at x 56..263
        CroppingActivity activity = open(100, 200);
        assertEquals(MainActivity.class.getName(), ok(activity).getComponent().getClassName());
        Bitmap masked = CroppingActivity.maskedBitmap;
        // 415 * 100 / 200 is 207.5, so a small tolerance covers rounding either way.
        assertTrue(Math.abs(masked.getWidth() - 207) <= 2);
        assertTrue(Math.abs(masked.getHeight() - 415) <= 2);
        // With no outline every pixel is kept: red on the left, blue on the right, and even the
        // corner nearly opaque.
        assertEquals(Color.RED, masked.getPixel(50, 200));
        assertEquals(Color.BLUE, masked.getPixel(masked.getWidth() - 50, 200));
        assertTrue(Color.alpha(masked.getPixel(2, 2)) > 200);
        assertEquals(masked.getWidth(), CroppingActivity.croppedBitmap.getWidth());
    }

    @Test
    public void anOutlineWithoutAreaAfterAnEditorOpensOneWithoutACutOut() throws Exception {
        // a cut-out opens an editor, which is closed again
        CroppingActivity first = open(200, 100);
        stroke(first.findViewById(R.id.customview), 100, 150, 220, 150, 160, 250);
        // The first editor runs its whole lifecycle, so the second cut-out starts after an editor
        // has existed and closed.
        Robolectric.buildActivity(MainActivity.class, ok(first)).setup().pause().stop().destroy();

        CroppingActivity activity = open(200, 100);
        // A single point encloses no area.
        stroke(activity.findViewById(R.id.customview), 150, 200);
        Intent next = ok(activity);
        // No cut-out is made, so maskedBitmap is null, yet OK still opens the editor.
        assertNull(CroppingActivity.maskedBitmap);
        assertTrue(activity.isFinishing());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        View window = editor.getWindow().getDecorView();
        // Drawing the whole window must succeed with an empty canvas.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(CollageEditorTest.items(editor).isEmpty());
        // Done with nothing on the canvas still makes the GIF
        editor.findViewById(R.id.check_done).performClick();
        assertEquals(Share_Image_Activity.class.getName(), GifShareTest.next(editor).getComponent().getClassName());
    }

    @Test
    public void computeScaleFitsTheLongerSide() {
        // Each call sets scaledWidth and scaledHeight; 2000x1000 in 1080x1800 is wide, so width
        // 1080 and height 1000*1080/2000 = 540.
        CroppingActivity.computeScale(2000, 1000, 1080, 1800);
        assertEquals(1080f, CroppingActivity.scaledWidth, 0.01f);
        assertEquals(540f, CroppingActivity.scaledHeight, 0.01f);
        // Tall: height 1800 and width 1000*1800/2000 = 900.
        CroppingActivity.computeScale(1000, 2000, 1080, 1800);
        assertEquals(900f, CroppingActivity.scaledWidth, 0.01f);
        assertEquals(1800f, CroppingActivity.scaledHeight, 0.01f);
        // square, and a failed decode (0 x 0): the smaller view side both ways
        CroppingActivity.computeScale(500, 500, 1080, 1800);
        assertEquals(1080f, CroppingActivity.scaledWidth, 0.01f);
        assertEquals(1080f, CroppingActivity.scaledHeight, 0.01f);
        CroppingActivity.computeScale(0, 0, 700, 600);
        assertEquals(600f, CroppingActivity.scaledWidth, 0.01f);
        assertEquals(600f, CroppingActivity.scaledHeight, 0.01f);
        // a longer side that fits leaves the other one too long: both shrink to fit
        CroppingActivity.computeScale(900, 1200, 1080, 1920);
        // 900x1200 at height 1920 would be 1440 wide, over 1080, so the width is capped at 1080
        // and the height becomes 1200*1080/900 = 1440.
        assertEquals(1080f, CroppingActivity.scaledWidth, 0.01f);
        assertEquals(1440f, CroppingActivity.scaledHeight, 0.01f);
        // Mirror case: 1200x900 in 1920x1080 ends at 1440x1080.
        CroppingActivity.computeScale(1200, 900, 1920, 1080);
        assertEquals(1440f, CroppingActivity.scaledWidth, 0.01f);
        assertEquals(1080f, CroppingActivity.scaledHeight, 0.01f);
    }

    @Test
    public void offsetsUndoRedoResetAndRotate() throws Exception {
        CroppingActivity activity = open(200, 100);
        View view = activity.findViewById(R.id.customview);
        // progress 60 / 45 shift the points by +40 / -20
        ((SeekBar) activity.findViewById(R.id.seekBar3)).setProgress(60);
        ((SeekBar) activity.findViewById(R.id.seekBar4)).setProgress(45);
        stroke(view, 10, 100, 20, 110);
        assertEquals(new Point(50, 80), SomeView.points.get(0));
        assertEquals(new Point(60, 90), SomeView.points.get(1));
        // A second stroke adds three points to make five, with the undo button at full alpha.
        stroke(view, 30, 120, 40, 130, 50, 140);
        assertEquals(5, SomeView.points.size());
        assertEquals(1f, CroppingActivity.undoButton.getAlpha(), 0f);

        // Undo drops the whole last stroke, back to the first stroke's two points; redo restores
        // its three, the last being (50+40, 140-20) = (90,120).
        CroppingActivity.undoButton.performClick();
        assertEquals(2, SomeView.points.size());
        assertEquals(new Point(60, 90), SomeView.points.get(1));
        CroppingActivity.redoButton.performClick();
        assertEquals(5, SomeView.points.size());
        assertEquals(new Point(90, 120), SomeView.points.get(4));
        // nothing left to redo; a new stroke ends redo
        CroppingActivity.redoButton.performClick();
        assertEquals(5, SomeView.points.size());
        // After an undo, a new one-point stroke gives 3 points and leaves nothing to redo.
        CroppingActivity.undoButton.performClick();
        stroke(view, 0, 0);
        CroppingActivity.redoButton.performClick();
        assertEquals(3, SomeView.points.size());
        // Reset empties the outline, and redo then has nothing to restore.
        CroppingActivity.resetButton.performClick();
        assertEquals(0, SomeView.points.size());
        CroppingActivity.redoButton.performClick();
        assertEquals(0, SomeView.points.size());

        // rotate turns the view-sized image a quarter clockwise: (x, y) goes to (h - 1 - y, x)
        Bitmap before = CroppingActivity.croppedBitmap;
        // top is again the row where the 160 px image begins in the view-sized bitmap.
        int w = before.getWidth(), h = before.getHeight(), top = (h - 160) / 2;
        CroppingActivity.rotateButton.performClick();
        Bitmap after = CroppingActivity.croppedBitmap;
        assertNotSame(before, after);
        assertEquals(h, after.getWidth());
        assertEquals(w, after.getHeight());
        // Source (20, top+80) is red and (w-20, top+80) blue; (20, top-5), above the image, maps
        // to an empty pixel.
        assertEquals(Color.RED, after.getPixel(h - 1 - (top + 80), 20));
        assertEquals(Color.BLUE, after.getPixel(h - 1 - (top + 80), w - 20));
        assertEquals(0, after.getPixel(h - 1 - (top - 5), 20));
        // a later layout pass keeps the turned image
        activity.findViewById(R.id.mainRelative).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(after, CroppingActivity.croppedBitmap);
    }

    @Test
    public void helpShowsUntilItsBoxIsTicked() throws Exception {
        open(200, 100);
        // The help dialog shows on first open.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.check).performClick();
        // Ticking the box stores false under the dialog preference.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("dialog", true));
        help.findViewById(R.id.ok_close).performClick();
        assertFalse(help.isShowing());
        open(200, 100);
        // Reopening shows no new dialog, so the latest dialog is still the old one.
        assertSame(help, ShadowDialog.getLatestDialog());
    }
}
