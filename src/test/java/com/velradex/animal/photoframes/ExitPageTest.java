/*
 * Checks that the exit page first shows the app's built-in list of six apps and links, and that
 * once the home screen's sync has saved a downloaded list, both the open page and pages opened
 * later show that list. The test serves list files from a temp folder through a local stub server.
 * It resets the launcher's static ready flag and answers the permission request by hand, so the
 * sync starts only after the first page is already open. The helpers read tile titles and capture
 * the URL that a tapped tile opens.
 */
package com.velradex.animal.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.animal.photoframes.activity.LauncherActivity;
import com.velradex.animal.photoframes.exitpage_new.ExitActivity;
import com.velradex.animal.photoframes.stubs.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** The exit page: built-in list, then the list a sync saved; its tiles and buttons. */
@RunWith(RobolectricTestRunner.class)
public class ExitPageTest {

    /**
     * Reads the visible text of a title view; the cast fails if the id is not a TextView.
     */
    static String title(ExitActivity exit, int id) {
        return ((TextView) exit.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one intent from the shadow's queue of started activities, so a click that
     * started nothing makes getDataString throw on null.
     */
    static String click(ExitActivity exit, int id) {
        exit.findViewById(id).performClick();
        return shadowOf(exit).getNextStartedActivity().getDataString();
    }

    /**
     * Ids in display order: index i matches appNames[i] and the i-th synced title.
     */
    static final int[] TITLES = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3,
            R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

    /**
     * In the synced state the titles run "App a" to "App f" (for i = 2 the char is 'a' + 2, giving
     * "App c"). The first icon is decoded from the served red PNG, and the first tile opens the
     * market link for id a.
     */
    static void assertSynced(ExitActivity exit) {
        for (int i = 0; i < 6; i++) {
            assertEquals("App " + (char) ('a' + i), title(exit, TITLES[i]));
        }
        Bitmap icon = ((BitmapDrawable) ((ImageView) exit.findViewById(R.id.app_image_1)).getDrawable()).getBitmap();
        assertEquals(Color.RED, icon.getPixel(0, 0));
        assertEquals("market://details?id=a", click(exit, R.id.app_image_1));
    }

    @Test
    public void showsTheBuiltInListThenTheSyncedOne() throws Exception {
        FileProviderRoots.clear();
        File served = Files.createTempDirectory("served").toFile();
        // The served lists are written into the temp folder, and the PNG below goes into its pngs
        // folder so the synced list's first icon can be fetched.
        ListServer server = AdsSyncerTest.serveFirstLists(served);
        try {
            // The icon is an 8x8 solid red image, so any pixel of the synced icon is Color.RED.
            Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            FileOutputStream png = new FileOutputStream(new File(served, "pngs/a.png"));
            red.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            // the flag lives as long as the process: start as a new process would
            Field adReady = LauncherActivity.class.getDeclaredField("adReady");
            adReady.setAccessible(true);
            // The field is static, so the target object is null.
            adReady.setBoolean(null, false);

            // first start: the home screen asks for permissions; Back before answering
            LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // The request is kept so that its code and permission list can be answered later,
            // after the page is open.
            ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
            home.onBackPressed();
            // The exit page is built from the intent that Back started for a result, as the system
            // would start it.
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class,
                    shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
            for (int i = 0; i < 6; i++) {
                assertEquals(ExitActivity.appNames[i], title(exit, TITLES[i]));
            }
            // Before any sync, the first tile opens the first built-in store URL and Rate us opens
            // the app's own URL string.
            assertEquals(ExitActivity.storeUrls[0], click(exit, R.id.app_image_1));
            assertEquals(exit.getString(R.string.app_url), click(exit, R.id.rateus));

            // permissions granted: the sync runs, and the open page shows its list when it is done
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // Every requested permission is reported as granted, in the order in which it was
            // asked for.
            int[] granted = new int[asked.requestedPermissions.length];
            for (int i = 0; i < granted.length; i++) {
                granted[i] = PackageManager.PERMISSION_GRANTED;
            }
            home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            File saved = new File(Environment.getExternalStorageDirectory(), ".AppVendor/scripts/vs_exitAds.txt");
            // Polls up to 500 times 10 ms, about five seconds, for the ready flag and a non-empty
            // saved list; on timeout the loop just ends and assertSynced fails.
            for (int i = 0; i < 500 && !(LauncherActivity.isAdReady() && saved.length() > 0); i++) {
                Thread.sleep(10);
            }
            // A short pause and three seconds of main-looper time let whatever the finished sync
            // posted to the main thread update the open page.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertSynced(exit);

            // a page opened now reads the saved list at once
            assertSynced(Robolectric.buildActivity(ExitActivity.class).setup().get());
            exit.findViewById(R.id.exit).performClick();
            // Exit finishes the page instead of starting another screen.
            assertTrue(exit.isFinishing());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
