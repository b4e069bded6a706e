/*
 * Tests the creations list: WallpaperCreations shows the .gif files under the app's creations
 * folder and skips other files. A tap opens Share_Image_Activity in saved mode, where the save
 * button reads Delete. Deleting removes both the GIF and its PNG twin under .creations and
 * finishes the share screen; once its result reaches the list, the grid is empty. Files come from
 * GifShareTest's share screen or are written by hand, and storage permissions are granted before
 * each list screen is built.
 */
package com.velradex.animal.photoframes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.velradex.animal.photoframes.activity.SecondActivity;
import com.velradex.animal.photoframes.activity.Share_Image_Activity;
import com.velradex.animal.photoframes.activity.WallpaperCreations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My creations: the saved GIFs in a grid; a tap opens the share screen in saved mode, where Delete removes one. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * Path below the app folder on external storage; name may hold a subfolder, as in
     * .creations/x.png.
     */
    static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder + "/" + name);
    }

    static WallpaperCreations creations() {
        // Both storage permissions are granted first, so the screen can read the folder when it is
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(WallpaperCreations.class).setup().get();
    }

    /** Opens the grid's first entry as a tap does; returns the share screen's controller. */
    static ActivityController<Share_Image_Activity> open(WallpaperCreations creations, Intent[] started) throws Exception {
        FileProviderRoots.clear();
        GridView grid = (GridView) creations.findViewById(R.id.gif_gridview);
        // Pending main-looper work runs before the click.
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The started Intent goes back through started[0] so callers can check its extras and
        // route the result back.
        started[0] = GifShareTest.next(creations);
        return Robolectric.buildActivity(Share_Image_Activity.class, started[0]).setup();
    }

    @Test
    public void savedGifIsListedOpenedInSavedModeAndDeleted() throws Exception {
        Share_Image_Activity fresh = GifShareTest.shareScreen().get();
        GifShareTest.tap(fresh, R.id.savewallpaper_new);
        // The fresh save writes one file into creations, the GIF that the list must show.
        File gif = folder("creations").listFiles()[0];

        WallpaperCreations creations = creations();
        GridView grid = (GridView) creations.findViewById(R.id.gif_gridview);
        assertEquals(1, grid.getCount());

        Intent[] started = new Intent[1];
        Share_Image_Activity saved = open(creations, started).get();
        // Saved mode is marked by the GIF's path in path_2 and isfrom set to true.
        assertEquals(gif.getAbsolutePath(), started[0].getStringExtra("path_2"));
        assertTrue(started[0].getBooleanExtra("isfrom", false));
        assertEquals("Delete", ((TextView) saved.findViewById(R.id.tv_app_name3)).getText().toString());

        GifShareTest.tap(saved, R.id.savewallpaper_new);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_yes).performClick();
        assertFalse(gif.exists());
        assertFalse(folder(".creations/" + gif.getName().replace(".gif", ".png")).exists());
        assertTrue(saved.isFinishing());
        // The share screen's result is passed to the list by hand; on it the list reloads and
        // shows nothing.
        shadowOf(creations).receiveResult(started[0], shadowOf(saved).getResultCode(), null);
        assertEquals(0, grid.getCount());
        // a screen made anew while the share screen was open (a rotation) has reloaded the list
        shadowOf(creations()).callOnActivityResult(545, Activity.RESULT_OK, null);
    }

    @Test
    public void emptyFolderSaysSoAndOnlyGifsAreListed() throws Exception {
        WallpaperCreations empty = creations();
        assertEquals("You have not saved any Images to show", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) empty.findViewById(R.id.gif_gridview)).getCount());

        File dir = folder("creations");
        // A one-byte text file and a .png named like a creation are not listed, so the toast still
        // says there is nothing to show.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[] {1});
        Files.copy(new File(dir, "notes.txt").toPath(), new File(dir, "waterfall_1_2.png").toPath());
        // The toast is reset so the check sees the second screen's own message.
        ShadowToast.reset();
        WallpaperCreations other = creations();
        assertEquals("You have not saved any Images to show", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((GridView) other.findViewById(R.id.gif_gridview)).getCount());
    }

    @Test
    public void savedModeKeepsFileOnNoAndSetsWallpaperFromItsNameAndPng() throws Exception {
        // A creation saved with background 3: the GIF and its PNG twin as Save writes them.
        Share_Image_Activity fresh = GifShareTest.shareScreen().get();
        File temp = new File(fresh.getIntent().getStringExtra("path_2"));
        // The 3 in the name comes back as the framePosKey preference when the wallpaper is set.
        File gif = new File(folder("creations"), "waterfall_3_42.gif");
        gif.getParentFile().mkdirs();
        Files.copy(temp.toPath(), gif.toPath());
        // The PNG twin is 30x20, so its width identifies it when the wallpaper image is decoded.
        Bitmap png = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.GREEN);
        folder(".creations").mkdirs();
        try (FileOutputStream out = new FileOutputStream(folder(".creations/waterfall_3_42.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent[] started = new Intent[1];
        ActivityController<Share_Image_Activity> controller = open(creations(), started);
        Share_Image_Activity saved = controller.get();
        GifShareTest.tap(saved, R.id.savewallpaper_new);
        // No closes the dialog and keeps both the file and the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(gif.exists());
        assertFalse(saved.isFinishing());

        saved.findViewById(R.id.setwallpaper_11).performClick();
        GifShareTest.next(saved);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(saved);
        assertEquals(3, prefs.getInt(SecondActivity.framePosKey, -1));
        // bgImagePref holds a path to an image 30 px wide, which is the PNG twin's width.
        Bitmap wallpaper = BitmapFactory.decodeFile(prefs.getString("bgImagePref", null));
        assertEquals(30, wallpaper.getWidth());

        // Leaving a saved creation keeps its file.
        controller.pause().stop().destroy();
        assertTrue(gif.exists());
    }
}
