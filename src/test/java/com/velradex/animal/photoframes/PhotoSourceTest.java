/*
 * Tests GalleryActivity's two sources, the picker and the camera, and the intents they send to
 * CroppingActivity. A stub provider under the "media" authority answers a picked Uri with one DATA
 * row. The camera test writes a two-colour JPEG through the FileProvider Uri in the capture intent
 * and tags it as turned, to check that the cut-out screen shows it upright. setUp clears
 * FileProvider roots and grants storage, and each test sets the camera feature or denies
 * permissions before tapping. The shown image is read from CroppingActivity's static croppedBitmap
 * after that screen is built.
 */
package com.velradex.animal.photoframes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.velradex.animal.photoframes.activity.CroppingActivity;
import com.velradex.animal.photoframes.activity.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo source screen (GalleryActivity): a picked or captured image reaches the cut-out
 * screen; cancelled results and a device without camera do nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourceTest {

    /** The media store as the picker's Uri resolves it: one row with the file's DATA path. */
    public static class Media extends ContentProvider {
        /**
         * The field is static so that the provider instance Robolectric creates sees what the test
         * set; null gives an empty cursor.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the Uri, projection and selection: every query gets the same single DATA
            // row, or no row when path is null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Only query is used by these tests, so the other methods are inert.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the screen, taps a button and lets its press animation end. */
    private static GalleryActivity tap(boolean camera, int button) {
        // The camera feature is set before the activity is built; visible() attaches the window so
        // that clicks and animations run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
        activity.findViewById(button).performClick();
        // One second of looper time lets the press animation end and the button's action run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Polls `tries` times with 10 ms sleeps and returns null if no screen of the app was started.
     */
    private static Intent waitForStart(Activity activity, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // the picker and camera intents may still be queued: only a screen of the app counts
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(10);
        }
        return null;
    }

    /** Builds the cut-out screen from the intent and returns its view-sized image. */
    private static Bitmap cutOutScreen(Intent intent) {
        assertEquals(CroppingActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(CroppingActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // The cut-out screen stores its displayed image in this static field, which is read once
        // layout has run.
        return CroppingActivity.croppedBitmap;
    }

    private static void writeImage(OutputStream out, Bitmap.CompressFormat format) throws Exception {
        // A 200x100 image, red on the left half and blue on the right, so that scaling and
        // rotation show up in the pixel checks.
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) for (int y = 0; y < 100; y++) image.setPixel(x, y, Color.BLUE);
        image.compress(format, 100, out);
        out.close();
    }

    @Test
    public void pickedImageReachesTheCutOutScreen() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/dog.png");
        file.getParentFile().mkdirs();
        writeImage(new FileOutputStream(file), Bitmap.CompressFormat.PNG);
        Media.path = file.getPath();
        Robolectric.setupContentProvider(Media.class, "media");

        GalleryActivity activity = tap(false, R.id.images);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Simulates the picker returning a media Uri; only its authority matters, because the stub
        // ignores the row id.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = waitForStart(activity, 500);
        // The path extra is the DATA value from the provider, and isfrom 1 marks the picker as the
        // source.
        assertEquals(file.getPath(), crop.getStringExtra("path"));
        assertEquals(1, crop.getIntExtra("isfrom", 0));

        // 200x100 shown 320 wide, centred in the 320x415 view
        Bitmap shown = cutOutScreen(crop);
        // Scaled to 320x160 and centred in a height of 415, the image covers rows 127 to 287. Row
        // 207 is inside it, x 80 and x 240 fall in the red and blue halves, and (80, 20) lies
        // above it, so it is transparent.
        assertEquals(Color.RED, shown.getPixel(80, 207));
        assertEquals(Color.BLUE, shown.getPixel(240, 207));
        assertEquals(0, shown.getPixel(80, 20));

        // a pick the media store has no row for still opens the cut-out screen, with no path
        Media.path = null;
        activity.findViewById(R.id.images).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        crop = waitForStart(activity, 500);
        // Even with an empty cursor the cut-out screen is still started, without a path.
        assertNull(crop.getStringExtra("path"));
    }

    @Test
    public void cameraShotReachesTheCutOutScreenUpright() throws Exception {
        GalleryActivity activity = tap(true, R.id.images1);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera writes through the FileProvider Uri, into temp.jpg, held sideways
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The JPEG is written through the content resolver, so it lands in the file that the
        // FileProvider Uri maps to.
        writeImage(activity.getContentResolver().openOutputStream(output), Bitmap.CompressFormat.JPEG);
        File temp = new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder + "/temp.jpg");
        ExifInterface exif = new ExifInterface(temp.getPath());
        // The EXIF orientation says the image must turn 90 degrees to be upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The camera returns no data intent; the activity uses the temp path it chose itself.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(temp.getPath(), crop.getStringExtra("imagePath"));
        // Camera results use the imagePath key instead of path, and isfrom 2.
        assertEquals(2, crop.getIntExtra("isfrom", 0));

        // turned a quarter clockwise: red on top, blue below, filling the view's height
        Bitmap shown = cutOutScreen(crop);
        // Turned clockwise, the 200x100 image becomes 100x200 with red on top. Fitted to a height
        // of 415, it is about 207 wide and centred, covering x 56 to 263. So (160, 100) is red,
        // (160, 315) is blue and (20, 207) is outside the image.
        int red = shown.getPixel(160, 100), blue = shown.getPixel(160, 315);
        assertTrue(Color.red(red) > 200 && Color.blue(red) < 60);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
        assertEquals(0, shown.getPixel(20, 207));

        // the app folder is gone when the camera returns: the folder's path is sent on
        activity.findViewById(R.id.images1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        capture = shadowOf(activity).getNextStartedActivityForResult();
        // The file and its folder are removed before the result is delivered.
        temp.delete();
        temp.getParentFile().delete();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(temp.getParent(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));
    }

    @Test
    public void cancelledOrNoCameraDoesNothing() throws Exception {
        // With no camera feature, tapping the camera button starts nothing.
        GalleryActivity activity = tap(false, R.id.images1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = tap(true, R.id.images);
        // The camera feature is on, but this tap is on the picker button; its intent is taken and
        // then cancelled.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.images1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // Twenty short polls find no cut-out screen after either cancel.
        assertNull(waitForStart(activity, 20));
    }

    @Test
    public void storageIsAskedFirstAndTheGrantResumesThePick() throws Exception {
        // With read storage denied, the picker tap first asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryActivity activity = tap(false, R.id.images);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Granting the permission starts the pick at once, with no second tap.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
