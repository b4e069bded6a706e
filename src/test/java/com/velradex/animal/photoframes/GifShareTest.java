/*
 * Covers the GIF path from the editor to the share screen. editor() seeds the static state that a
 * cut-out leaves (a blue 400x400 photo, a red round mask and three outline points) and opens
 * MainActivity. Done writes .temp/temp.gif under the app folder and starts Share_Image_Activity
 * with that path. The other tests build the share screen from that intent and check Save, sharing
 * through a FileProvider Uri, and setting the live wallpaper. Results arrive after posted or
 * background work, so the helpers alternate main-looper time with short sleeps until the expected
 * intent appears.
 */
package com.velradex.animal.photoframes;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velradex.animal.photoframes.activity.CroppingActivity;
import com.velradex.animal.photoframes.activity.MainActivity;
import com.velradex.animal.photoframes.activity.SecondActivity;
import com.velradex.animal.photoframes.activity.Share_Image_Activity;
import com.velradex.animal.photoframes.views.SomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GIF job: Done in the editor builds .temp/temp.gif, then the share screen shares, saves and sets the wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class GifShareTest {

    /**
     * This is the folder under external storage that holds every path these tests check.
     */
    static final String APP = AppConstants.appFolder;

    /** The editor as CroppingActivity leaves it after a cut-out: a blue photo, a red round cut-out. */
    static MainActivity editor() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is granted in advance so that the editor reads and writes files without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(cut).drawCircle(100, 100, 100, red);
        // These statics are set before buildActivity, so MainActivity finds the photo and mask
        // when it starts.
        CroppingActivity.croppedBitmap = photo;
        CroppingActivity.maskedBitmap = cut;
        // The list is cleared first so that points from an earlier test don't add to the three
        // used here.
        SomeView.points.clear();
        SomeView.points.add(new Point(100, 100));
        SomeView.points.add(new Point(300, 100));
        SomeView.points.add(new Point(200, 300));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper until the activity has started the next one (ads call back on a thread). */
    static Intent next(Activity a) throws InterruptedException {
        // Waits up to 30 seconds of wall time; each round runs 50 ms of main-looper time and then
        // sleeps 10 ms so that other threads can post back. Returns the first started intent.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent intent = shadowOf(a).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        fail("no activity started");
        // Never reached, since fail throws; it is there only so the method compiles.
        return null;
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Two seconds of looper time let press animations and posted callbacks finish before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Done on the editor, then the share screen the app opens. */
    static ActivityController<Share_Image_Activity> shareScreen() throws Exception {
        // Share screens build content Uris, so the FileProvider roots from earlier tests are
        // cleared first.
        FileProviderRoots.clear();
        MainActivity main = editor();
        main.findViewById(R.id.check_done).performClick();
        // The screen is built from the intent that Done actually started, so it carries the real
        // GIF path.
        return Robolectric.buildActivity(Share_Image_Activity.class, next(main)).setup();
    }

    static int[] gifFramesAndSize(File gif) throws Exception {
        // Uses the JDK's ImageIO GIF reader instead of Android decoding; getNumImages(true) scans
        // the whole file to count the frames. Returns {frames, width, height}, with the size taken
        // from the first frame.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            return new int[] {reader.getNumImages(true), reader.getWidth(0), reader.getHeight(0)};
        }
    }

    static boolean red(int px) {
        // Uses thresholds instead of exact Color.RED, because scaling and the GIF's limited
        // palette can shift pixel values.
        return Color.red(px) > 200 && Color.green(px) < 60 && Color.blue(px) < 60;
    }

    @Test
    public void doneWritesGifOfChosenFrameSetAndOpensShareScreen() throws Exception {
        MainActivity main = editor();
        // Background strip, 11th background (index 10: the b set, 2 frames).
        tap(main, R.id.select_bg1);
        ((LinearLayout) main.findViewById(R.id.bgs)).getChildAt(10).performClick();
        // a GIF that can't be written opens no share screen, and Done can be pressed again
        File gif = new File(Environment.getExternalStorageDirectory(), APP + "/.temp/temp.gif");
        // Creating a directory at the GIF's path makes writing the file there fail.
        gif.mkdirs();
        tap(main, R.id.check_done);
        // Waits up to 3000 times 10 ms while the progress indicator is showing, idling the looper
        // each round so the failure handling can run.
        for (int i = 0; i < 3000 && main.findViewById(R.id.seekbar_indicator).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Once the directory is gone, the second Done can write the file.
        gif.delete();
        main.findViewById(R.id.check_done).performClick();
        Intent intent = next(main);

        assertEquals(gif.getAbsolutePath(), intent.getStringExtra("path_2"));
        assertEquals(new ComponentName(main, Share_Image_Activity.class), intent.getComponent());
        // The GIF has the two frames of background set 10 and is half the screen's width and half
        // its height.
        assertArrayEquals(new int[] {2, main.screenWidth / 2, main.screenHeight / 2}, gifFramesAndSize(gif));
        // The default of 0 cannot be confused with the expected 10, so this proves the index was
        // saved.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(main).getInt(SecondActivity.framePosKey, 0));

        // A frame: the background frame with the capture stretched over it (the red cut-out in the middle).
        Bitmap first = BitmapFactory.decodeFile(gif.getAbsolutePath());
        // This point is the middle column, two fifths of the way down, where the stretched cut-out
        // lies.
        int px = first.getPixel(first.getWidth() / 2, first.getHeight() * 2 / 5);
        assertTrue(Integer.toHexString(px), red(px));
        // the capture is screen-sized, so the round cut-out stays round: as wide as high
        int across = 0, down = 0;
        // Counts the red pixels along the middle row and down the middle column. Over 40 rules out
        // a missing or tiny cut-out, and a difference of at most 2 means it stayed round.
        for (int x = 0; x < first.getWidth(); x++) across += red(first.getPixel(x, first.getHeight() / 2)) ? 1 : 0;
        for (int y = 0; y < first.getHeight(); y++) down += red(first.getPixel(first.getWidth() / 2, y)) ? 1 : 0;
        assertTrue(across + " x " + down, across > 40 && Math.abs(across - down) <= 2);
        // The share screen shows it, offering Save for a new GIF.
        Share_Image_Activity share = Robolectric.buildActivity(Share_Image_Activity.class, intent).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.share_imageview)).getDrawable());
        assertEquals("Save", ((TextView) share.findViewById(R.id.tv_app_name3)).getText().toString());
    }

    @Test
    public void saveWritesCreationAndItsPngOnce() throws Exception {
        Share_Image_Activity share = shareScreen().get();
        File temp = new File(Environment.getExternalStorageDirectory(), APP + "/.temp/temp.gif");
        // Save copies the temp GIF into creations and writes a PNG with the same base name into
        // .creations.
        tap(share, R.id.savewallpaper_new);
        File[] saved = new File(Environment.getExternalStorageDirectory(), APP + "/creations").listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        // The name must be waterfall_0_, then digits, then .gif.
        assertTrue(name, name.matches("waterfall_0_\\d+\\.gif"));
        // The saved file must be a byte-for-byte copy of the temp GIF.
        assertArrayEquals(Files.readAllBytes(temp.toPath()), Files.readAllBytes(saved[0].toPath()));
        File png = new File(Environment.getExternalStorageDirectory(), APP + "/.creations/" + name.replace(".gif", ".png"));
        // The PNG is the editor's screenshot at its full width.
        assertEquals(MainActivity.screenshot.getWidth(), BitmapFactory.decodeFile(png.getPath()).getWidth());
        assertEquals("Animation saved successfully", ShadowToast.getTextOfLatestToast());

        // A second Save on the same screen only shows a toast; the folder still holds one file.
        tap(share, R.id.savewallpaper_new);
        assertEquals("Already saved..!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved[0].getParentFile().listFiles().length);
    }

    @Test
    public void shareListsPreferredAppsFirstAndSendsGifThroughProvider() throws Exception {
        // Two activities that accept ACTION_SEND for image/gif are registered, one of them under
        // the preferred package, so the grid holds exactly two entries.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName other = new ComponentName("com.example.viewer", "com.example.viewer.Send");
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Send");
        for (ComponentName c : new ComponentName[] {other, whatsapp}) {
            pm.addActivityIfNotPresent(c);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("image/gif");
            pm.addIntentFilterForActivity(c, filter);
        }
        ActivityController<Share_Image_Activity> controller = shareScreen();
        Share_Image_Activity share = controller.get();
        // Share opens the in-screen panel instead of a system chooser.
        tap(share, R.id.sharewallpaper_11);
        assertTrue(share.findViewById(R.id.share_layout).isShown());

        GridView grid = (GridView) share.findViewById(R.id.options_grid);
        assertEquals(2, grid.getCount());
        // Position 0 is the preferred app even though it was registered second, so the list is
        // reordered, not kept in registration order.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(whatsapp, send.getComponent());
        // The GIF is sent as a content Uri under the app's provider authority; reading it back
        // must give the same bytes as temp.gif.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(share.getString(R.string.provider), uri.getAuthority());
        File temp = new File(Environment.getExternalStorageDirectory(), APP + "/.temp/temp.gif");
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(temp.toPath()), in.readAllBytes());
        }

        // Back closes the panel first, then leaves; leaving deletes the unsaved GIF.
        share.onBackPressed();
        assertFalse(share.findViewById(R.id.share_layout).isShown());
        assertFalse(share.isFinishing());
        share.onBackPressed();
        assertTrue(share.isFinishing());
        // opened without a path: Back leaves, and the screen closes cleanly
        ActivityController<Share_Image_Activity> none = Robolectric.buildActivity(Share_Image_Activity.class,
                new Intent().putExtra("isfrom", false)).setup();
        none.get().onBackPressed();
        assertTrue(none.get().isFinishing());
        // Both screens are destroyed before the file check, so the deletion has had its chance to
        // run.
        none.pause().stop().destroy();
        controller.pause().stop().destroy();
        assertFalse(temp.exists());
    }

    @Test
    public void setWallpaperStoresImageAndFrameAndAsksForMyService() throws Exception {
        Share_Image_Activity share = shareScreen().get();
        // Set wallpaper copies the GIF and a PNG into .wallpaper and then asks the system to
        // change the live wallpaper to MyService.
        share.findViewById(R.id.setwallpaper_11).performClick();
        // next() is used because the chooser intent may be started only after posted work.
        Intent live = next(share);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live.getAction());
        assertEquals(new ComponentName(share, MyService.class),
                live.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        File dir = new File(Environment.getExternalStorageDirectory(), APP + "/.wallpaper");
        assertTrue(new File(dir, "wallpaper.gif").exists());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(share);
        // bgImagePref holds the PNG's absolute path; with a null default, a missing key fails the
        // check.
        assertEquals(new File(dir, "wallpaper.png").getAbsolutePath(), prefs.getString("bgImagePref", null));
        // The stored frame index must equal the editor's selectedBackground; the -1 default shows
        // up a missing key.
        assertEquals(MainActivity.selectedBackground, prefs.getInt(SecondActivity.framePosKey, -1));
        Bitmap png = BitmapFactory.decodeFile(prefs.getString("bgImagePref", null));
        // The wallpaper PNG is the editor's screenshot at its full width.
        assertEquals(MainActivity.screenshot.getWidth(), png.getWidth());
    }
}
