/*
 * Covers LauncherActivity. The tests check that each menu button opens its screen and that Back
 * goes through the exit page and then finishes the home screen. They also check that a first start
 * with permissions already granted syncs the lists from a local stub server. A button starts its
 * screen only after its animation and possible ad callback, so press() alternates main-looper time
 * with short sleeps until an intent appears.
 */
package com.velradex.animal.photoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.velradex.animal.photoframes.activity.GalleryActivity;
import com.velradex.animal.photoframes.activity.LauncherActivity;
import com.velradex.animal.photoframes.activity.SettingsActivity;
import com.velradex.animal.photoframes.activity.WallpaperCreations;
import com.velradex.animal.photoframes.exitpage_new.ExitActivity;
import com.velradex.animal.photoframes.stubs.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The home screen: its buttons, Back to the exit page, and the sync it starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Clicks a button and waits for the intent it starts once its animation (and ad) is over. */
    static Intent press(LauncherActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        // Up to 100 rounds of 50 ms looper time plus a 10 ms sleep; throws if nothing was started
        // by then.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void buttonsOpenTheirScreensAndBackOpensTheExitPage() throws Exception {
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Without grants, the home screen asks for the camera and then read storage, in that
        // order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Intents started during setup are dropped so that press sees only the one its button
        // starts.
        shadowOf(home).clearNextStartedActivities();
        assertEquals(GalleryActivity.class.getName(), press(home, R.id.n_erase).getComponent().getClassName());
        assertEquals(WallpaperCreations.class.getName(), press(home, R.id.n_creations_img).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), press(home, R.id.n_settings).getComponent().getClassName());
        // More apps opens a view intent for a developer page in the store; only the URL prefix is
        // checked.
        Intent more = press(home, R.id.n_moreapps);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        home.onBackPressed();
        // Back starts the exit page for a result, so the exit page's answer comes back to the home
        // screen with this request code.
        ShadowActivity.IntentForResult back = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(40, back.requestCode);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, back.intent).setup().get();
        exit.findViewById(R.id.exit).performClick();
        assertTrue(exit.isFinishing());
        // Hands the exit page's result code and data back as the system would; receiving them
        // finishes the home screen.
        shadowOf(home).receiveResult(back.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstStartWithPermissionsAndNetworkSyncsTheLists() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        ListServer server = AdsSyncerTest.serveFirstLists(served);
        try {
            // With every permission granted beforehand, the home screen asks for nothing (a null
            // request) and starts the sync at once.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            assertEquals(null, shadowOf(home).getLastRequestedPermission());
            File exitList = new File(Environment.getExternalStorageDirectory(), ".AppVendor/scripts/vs_exitAds.txt");
            // Polls about five seconds for the saved exit list on external storage; only its
            // presence is checked.
            for (int i = 0; i < 500 && !exitList.exists(); i++) {
                Thread.sleep(10);
            }
            assertTrue(exitList.exists());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
