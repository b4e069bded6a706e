/*
 * Drives the collage editor end to end under Robolectric: a cut-out drawn on CroppingActivity
 * opens MainActivity, whose canvas children are StickerViews that the tests touch, feather, save
 * and reload. The screens hand data to each other through static fields and activity results.
 * setUp therefore clears those statics. Each flow builds the next screen from the Intent the
 * previous one started and passes results back with receiveResult. Timed steps run by advancing
 * the paused main looper, and polling loops mix real sleeps with looper idling where a result
 * arrives later. The later tests use editor(), which fills CroppingActivity's statics directly
 * instead of drawing an outline.
 */
package com.velradex.animal.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.velradex.animal.photoframes.activity.Crop_Activity;
import com.velradex.animal.photoframes.activity.CroppingActivity;
import com.velradex.animal.photoframes.activity.MainActivity;
import com.velradex.animal.photoframes.activity.Stikers_Dispaly_Activity;
import com.velradex.animal.photoframes.ads.InterstitialAds;
import com.velradex.animal.photoframes.model.ShapeData;
import com.velradex.animal.photoframes.utils.ProjectStorage;
import com.velradex.animal.photoframes.views.SomeView;
import com.velradex.animal.photoframes.views.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The collage editor (MainActivity) as CroppingActivity opens it: cut-out, stickers, saved photos,
 * feather, and the StickerView touch rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageEditorTest {

    /**
     * Folder under external storage where the editor writes its .crop and .original copies; the
     * saved-photo checks look up files by name inside it.
     */
    private File app;

    @Before
    public void setUp() {
        // Each of these is static state read by the screens under test; resetting it gives every
        // test the same starting point whatever order the tests run in.
        InterstitialAds.reset();
        MainActivity.panelState = 0;
        Stikers_Dispaly_Activity.stickerPicked = false;
        SomeView.points.clear();
        CroppingActivity.maskedBitmap = null;
        CroppingActivity.croppedBitmap = null;
        app = new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder);
    }

    /**
     * Advances the main looper's clock by ms and runs whatever was posted to fire within that
     * span, such as delayed clicks and animation callbacks.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the result says
        // whether the view consumed the event, which the touch test asserts on, e.g. false for a
        // DOWN outside the image.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        return v.dispatchTouchEvent(e);
    }

    /** Clicks a toolbar button and lets its animation and the 1 s delay run. */
    private static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(1500);
    }

    private static Intent nextStarted(Activity a) throws InterruptedException {
        // Polls up to 200 times, each round sleeping 10 ms of real time and idling 10 ms of looper
        // time, about 2 s in all, so both work on other threads and posted callbacks get to run.
        // It throws an AssertionError instead of returning null.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
            idle(10);
        }
        throw new AssertionError("no activity started");
    }

    static ArrayList<StickerView> items(MainActivity m) {
        ArrayList<StickerView> list = new ArrayList<StickerView>();
        // Collects the canvas children that are StickerViews in child order and skips any other
        // view, so index 0 is the first item placed, the cut-out, and later stickers or photos
        // follow.
        for (int i = 0; i < m.canvasLayout.getChildCount(); i++) {
            if (m.canvasLayout.getChildAt(i) instanceof StickerView) {
                list.add((StickerView) m.canvasLayout.getChildAt(i));
            }
        }
        return list;
    }

    /** The image's corners on a StickerView of the given size: L, T, R, B. */
    private static float[] box(View v, Bitmap b) {
        // Scale that fits the image into half the view on both axes, then centres it. Example: a
        // 400x600 view and a 100x50 image give s = min(200/100, 300/50) = 2, so the image covers
        // (100,250)-(300,350) and [2],[1] is its top-right corner.
        float s = Math.min(v.getWidth() / 2f / b.getWidth(), v.getHeight() / 2f / b.getHeight());
        float l = (v.getWidth() - b.getWidth() * s) / 2, t = (v.getHeight() - b.getHeight() * s) / 2;
        return new float[] { l, t, l + b.getWidth() * s, t + b.getHeight() * s };
    }

    @Test
    public void cutOutStickerAndSavedPhotoOnTheCanvas() throws Exception {
        // A cut-out drawn on CroppingActivity opens the editor.
        Bitmap src = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // The source PNG is written to external storage so CroppingActivity can load it from the
        // path extra, as after a gallery pick with isfrom 1.
        File png = new File(Environment.getExternalStorageDirectory(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class)
                .putExtra("isfrom", 1).putExtra("path", png.getAbsolutePath());
        CroppingActivity crop = Robolectric.buildActivity(CroppingActivity.class, pick).setup().get();
        idle(100);
        View outline = crop.findViewById(R.id.customview);
        // Subtracting the static offsets cancels the shift applied to touched points, so the
        // stored outline is the square 100..200 by 150..250.
        float dx = CroppingActivity.horizontalOffset, dy = CroppingActivity.verticalOffset;
        touch(outline, MotionEvent.ACTION_DOWN, 100 - dx, 150 - dy);
        touch(outline, MotionEvent.ACTION_MOVE, 200 - dx, 150 - dy);
        touch(outline, MotionEvent.ACTION_MOVE, 200 - dx, 250 - dy);
        touch(outline, MotionEvent.ACTION_MOVE, 100 - dx, 250 - dy);
        // UP repeats the last MOVE's position, so the outline keeps four corners, as the size
        // check on the editor's cut-out expects.
        touch(outline, MotionEvent.ACTION_UP, 100 - dx, 250 - dy);
        crop.findViewById(R.id.crop_ok).performClick();
        Intent open = nextStarted(crop);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle(100);
        // The cut-out is the canvas's first StickerView and shares the very bitmap object
        // CroppingActivity left in maskedBitmap.
        StickerView cut = items(main).get(0);
        assertFalse(cut.isSticker());
        assertSame(CroppingActivity.maskedBitmap, cut.croppedBitmap);
        assertEquals(4, cut.points.size());

        // Flip it by its control, then feather it and press OK.
        float[] c = box(cut, cut.croppedBitmap);
        // Touching the image's top-right corner flips the cut-out straight away, and DOWN must
        // report the event consumed.
        assertTrue(touch(cut, MotionEvent.ACTION_DOWN, c[2], c[1]));
        touch(cut, MotionEvent.ACTION_UP, c[2], c[1]);
        assertTrue(cut.isFlipped());
        press(main, R.id.feather1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.feather_seekbar_layout).getVisibility());
        ((SeekBar) main.findViewById(R.id.feather_seekbar)).setProgress(12);
        main.findViewById(R.id.okk).performClick();
        // Saving finishes later, so this waits up to about 2 s, sleeping and idling, until the
        // cut-out's imagePath is set.
        for (int i = 0; i < 200 && cut.imagePath == null; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertNotNull(cut.imagePath);
        // The .crop and .original copies share one file name, while the project data is stored
        // under the full imagePath.
        String name = new File(cut.imagePath).getName();
        assertTrue(new File(app, ".crop/" + name).exists());
        assertTrue(new File(app, ".original/" + name).exists());
        // The reloaded ShapeData carries the feather progress 12 as its size, selected set to
        // true, and the four outline points.
        ShapeData saved = new ProjectStorage(main).load(new Gson(), cut.imagePath);
        assertEquals(12, saved.getSize());
        assertTrue(saved.isSelected());
        assertEquals(4, saved.getPoints().size());

        // Sticker button: the picker's tap puts that sticker on the canvas, selected.
        press(main, R.id.sticker_select1);
        // press() has already idled, so the picker's Intent is waiting to be taken and the picker
        // is built from it.
        Intent toStickers = shadowOf(main).getNextStartedActivity();
        Stikers_Dispaly_Activity picker = Robolectric.buildActivity(Stikers_Dispaly_Activity.class, toStickers).setup().get();
        idle(100);
        GridView grid = (GridView) picker.findViewById(R.id.stickers_gridview);
        assertEquals(39, grid.getAdapter().getCount());
        // the fifth thumbnail shows sticker 6 and places it
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals(R.drawable.sticker_6, (int) Stikers_Dispaly_Activity.selectedSticker);
        // A pick finishes the picker; the two activities were built separately, so its result code
        // is handed to the editor with receiveResult.
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(toStickers, shadowOf(picker).getResultCode(), null);
        idle(100);
        // The sticker is the second canvas item, after the cut-out.
        StickerView sticker = items(main).get(1);
        assertTrue(sticker.isSticker());
        assertNotNull(sticker.croppedBitmap);
        // With the new sticker selected, feather is refused with a toast and its panel stays
        // hidden.
        press(main, R.id.feather1);
        assertEquals("Feather can not be applied to stickers", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.feather_seekbar_layout).getVisibility());

        // Photo button: Crop_Activity lists the saved cut-out; a tap adds it with its data.
        press(main, R.id.select_photo1);
        Intent toCrops = shadowOf(main).getNextStartedActivity();
        Activity crops = Robolectric.buildActivity(Crop_Activity.class, toCrops).setup().get();
        idle(100);
        GridView saves = (GridView) crops.findViewById(R.id.gridview);
        assertEquals(1, saves.getAdapter().getCount());
        // The single cell must lie within the grid's padding and be exactly 200 px wide.
        View cell = saves.getChildAt(0);
        assertTrue(cell.getLeft() >= saves.getPaddingLeft() && cell.getWidth() == 200
                && cell.getRight() <= saves.getWidth() - saves.getPaddingRight());
        // thumbnails close the files they read
        int files = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) saves.getAdapter().getView(0, null, saves);
        assertTrue(new File("/proc/self/fd").list().length < files + 20);
        saves.performItemClick(saves.getChildAt(0), 0, 0);
        assertTrue(crops.isFinishing());
        shadowOf(main).receiveResult(toCrops, shadowOf(crops).getResultCode(), null);
        idle(100);
        // Cut-out, sticker and now the photo make three StickerViews, with the photo last.
        ArrayList<StickerView> all = items(main);
        assertEquals(3, all.size());
        StickerView photo = all.get(2);
        // The photo comes back with the saved path, feather radius, flip and outline, and with a
        // source bitmap as wide as the cut-out's.
        assertEquals(cut.imagePath, photo.imagePath);
        assertEquals(12, photo.featherRadius);
        assertTrue(photo.isFlipped());
        assertEquals(4, photo.points.size());
        assertNotNull(photo.sourceBitmap);
        assertEquals(cut.sourceBitmap.getWidth(), photo.sourceBitmap.getWidth());

        // without its original file the photo is feathered from the cut-out itself
        new File(app, ".original/" + name).delete();
        press(main, R.id.select_photo1);
        toCrops = shadowOf(main).getNextStartedActivity();
        crops = Robolectric.buildActivity(Crop_Activity.class, toCrops).setup().get();
        idle(100);
        ((GridView) crops.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(toCrops, shadowOf(crops).getResultCode(), null);
        idle(100);
        // The second copy of the photo is the fourth canvas item.
        assertSame(items(main).get(3).croppedBitmap, items(main).get(3).sourceBitmap);
    }

    /** The editor as CroppingActivity leaves it: a 100 px red source cut to the square 20..80. */
    private static MainActivity editor() {
        Bitmap src = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // masked holds only the red square 20..80 on transparent pixels, while croppedBitmap stays
        // fully red; the feather test reads x 14, outside the square, to see the edge spread.
        Bitmap masked = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(masked).drawRect(20, 20, 80, 80, red);
        CroppingActivity.croppedBitmap = src;
        CroppingActivity.maskedBitmap = masked;
        // The outline is the square's four corners, as SomeView.points would hold after drawing
        // it.
        int[][] corners = { { 20, 20 }, { 80, 20 }, { 80, 80 }, { 20, 80 } };
        for (int[] p : corners) {
            SomeView.points.add(new Point(p[0], p[1]));
        }
        // Built without an Intent, the editor takes its first item from these statics.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return m;
    }

    @Test
    public void stickerViewTouchSelectsMovesFlipsScalesAndDeletes() {
        // The listener appends each callback to log in order, and panel[0] is what isPanelVisible
        // reports, switched by the test.
        final StringBuilder log = new StringBuilder();
        final boolean[] panel = { false };
        StickerView v = new StickerView(RuntimeEnvironment.getApplication(), false);
        v.setOperationListener(new StickerView.StickerListener() {
            public void onSelect(StickerView s) { log.append("select "); }
            public void onRemove() { log.append("remove "); }
            public boolean isPanelVisible() { return panel[0]; }
            public void onHidePanel() { log.append("hide "); }
        });
        Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // The single red pixel at the top-left shows orientation: after a horizontal flip it must
        // appear at (99, 0).
        b.setPixel(0, 0, Color.RED);
        v.setMyImage(b);
        v.layout(0, 0, 400, 600);
        // s = 2: the image spans (100,250)-(300,350).
        assertFalse(touch(v, MotionEvent.ACTION_DOWN, 50, 50));
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 100, 250));
        assertEquals("select ", log.toString());  // the delete corner is inert out of edit mode
        // Dragging by (50,20) moves the image to (150,270)-(350,370), so the old spot (110,255)
        // now misses and (340,360) hits.
        touch(v, MotionEvent.ACTION_MOVE, 150, 270);
        touch(v, MotionEvent.ACTION_UP, 150, 270);
        assertFalse(touch(v, MotionEvent.ACTION_DOWN, 110, 255));
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 340, 360));
        touch(v, MotionEvent.ACTION_UP, 340, 360);

        // In edit mode the corners act: top-right (350,270) flips, bottom-right scales and
        // top-left removes.
        v.setInEdit(true);
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 350, 270));
        assertTrue(v.isFlipped());
        assertEquals(Color.RED, v.croppedBitmap.getPixel(99, 0));
        // Dragging the scale corner from (350,370) to twice its distance from the centre (250,320).
        touch(v, MotionEvent.ACTION_DOWN, 350, 370);
        touch(v, MotionEvent.ACTION_MOVE, 450, 420);
        touch(v, MotionEvent.ACTION_UP, 450, 420);
        // At twice the scale the image spans (50,220)-(450,420) about the unchanged centre, so
        // (80,300), outside the old bounds, is now inside.
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 80, 300));
        touch(v, MotionEvent.ACTION_UP, 80, 300);

        panel[0] = true;
        log.setLength(0);
        // While the panel shows, a touch at the centre only asks to hide it, and onSelect is not
        // logged.
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 250, 320));
        assertEquals("hide ", log.toString());
        panel[0] = false;
        // (50,220) is the enlarged image's top-left corner; in edit mode it calls onRemove, logged
        // after the earlier hide.
        assertTrue(touch(v, MotionEvent.ACTION_DOWN, 50, 220));
        assertEquals("hide remove ", log.toString());
    }

    @Test
    public void projectStorageSavesUpdatesAndLoadsByPath() {
        Gson gson = new Gson();
        ShapeData d = new ShapeData();
        d.setName("/a/.crop/Image-1.png");
        d.getPoints().add(new Point(3, 4));
        d.setSize(7);
        d.setSelected(true);
        // Saving and loading use separate ProjectStorage instances, so the data outlives the first
        // one and is found by the name passed as key.
        new ProjectStorage(RuntimeEnvironment.getApplication()).save(gson.toJson(d), d.getName());
        ProjectStorage store = new ProjectStorage(RuntimeEnvironment.getApplication());
        // A path never saved loads as null.
        assertNull(store.load(gson, "/a/.crop/Image-2.png"));
        ShapeData back = store.load(gson, d.getName());
        assertEquals(7, back.getSize());
        assertTrue(back.isSelected());
        assertEquals(new Point(3, 4), back.getPoints().get(0));
        d.setSize(9);
        // update overwrites the entry stored under the same key.
        store.update(gson.toJson(d), d.getName());
        assertEquals(9, store.load(gson, d.getName()).getSize());
    }

    @Test
    public void featherSoftensTheEdgeAndZeroLeavesTheImage() {
        MainActivity m = editor();
        StickerView cut = items(m).get(0);
        Bitmap hard = cut.croppedBitmap;
        press(m, R.id.feather1);
        SeekBar bar = (SeekBar) m.findViewById(R.id.feather_seekbar);
        // The slider starts at 0 for a cut-out that was never feathered.
        assertEquals(0, bar.getProgress());
        bar.setProgress(10);
        Bitmap soft = cut.croppedBitmap;
        // Moving the slider replaces the cut-out's bitmap with a new, feathered one.
        assertNotSame(hard, soft);
        assertEquals(Color.RED, soft.getPixel(50, 50));
        // x 14 lies 6 px left of the square's edge at 20: transparent before, partly covered
        // after, while the edge pixel itself is blended to a middle alpha.
        assertEquals(0, Color.alpha(hard.getPixel(14, 50)));
        assertTrue(Color.alpha(soft.getPixel(14, 50)) > 0);
        int edge = Color.alpha(soft.getPixel(20, 50));
        assertTrue(edge > 50 && edge < 200);
        // Progress 0 leaves the current bitmap as it is instead of redrawing it.
        bar.setProgress(0);
        assertSame(soft, cut.croppedBitmap);
        // Cancel redraws the stored radius 0 as 1: a hard edge again.
        m.findViewById(R.id.cancell).performClick();
        assertEquals(0, Color.alpha(cut.croppedBitmap.getPixel(14, 50)));
        assertEquals(0, cut.featherRadius);
    }

    @Test
    public void backClosesTheOpenPanelBeforeLeaving() {
        MainActivity m = editor();
        press(m, R.id.select_bg1);
        View strip = m.findViewById(R.id.background_layout);
        LinearLayout thumbs = (LinearLayout) m.findViewById(R.id.bgs);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(12, thumbs.getChildCount());
        // Tapping the fourth thumbnail selects background 3 and makes an already running animation
        // the background view's drawable.
        thumbs.getChildAt(3).performClick();
        assertEquals(3, MainActivity.selectedBackground);
        assertSame(m.backgroundView.getBackground(), m.backgroundAnimation);
        assertTrue(m.backgroundAnimation.isRunning());
        // Back with a panel open only hides the panel; the activity stays.
        m.onBackPressed();
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertFalse(m.isFinishing());

        press(m, R.id.feather1);
        View panel = m.findViewById(R.id.feather_seekbar_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        m.onBackPressed();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(m.isFinishing());
        // With nothing open, back leaves the editor.
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }
}
