package com.velradex.animal.photoframes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.velradex.animal.photoframes.activity.SecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;

/** Live wallpaper: MyService draws the saved frame set's frames in turn with the saved PNG over them. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** Draws the engine's next frame on a canvas of the frame drawables' own size. */
    static Bitmap draw(MyService.FrameEngine engine) {
        Bitmap size = frame(R.drawable.animalgifb1);
        Bitmap shot = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        engine.drawFrame(new Canvas(shot));
        return shot;
    }

    static Bitmap frame(int resId) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resId);
    }

    @Test
    public void drawsSavedPngOverEachFrameOfSavedSetInTurn() throws Exception {
        // As the share screen leaves it: wallpaper.png (a red top quarter) and background 10, the b set.
        Bitmap png = Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) for (int x = 0; x < 10; x++) png.setPixel(x, y, Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), AppConstants.appFolder + "/.wallpaper/wallpaper.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("bgImagePref", file.getAbsolutePath()).putInt(SecondActivity.framePosKey, 10).commit();

        MyService.FrameEngine engine = (MyService.FrameEngine) Robolectric.setupService(MyService.class).onCreateEngine();
        engine.load();
        Bitmap first = draw(engine), second = draw(engine), third = draw(engine);

        assertEquals(Color.RED, first.getPixel(50, 10));
        assertEquals(Color.RED, second.getPixel(50, 10));
        // Below the PNG's red band: the b set's frames 1, 2, then 1 again.
        Bitmap b1 = frame(R.drawable.animalgifb1), b2 = frame(R.drawable.animalgifb2);
        for (int[] p : new int[][] {{20, 80}, {75, 80}, {50, 150}}) {
            assertEquals(b1.getPixel(p[0], p[1]), first.getPixel(p[0], p[1]));
            assertEquals(b2.getPixel(p[0], p[1]), second.getPixel(p[0], p[1]));
            assertEquals(b1.getPixel(p[0], p[1]), third.getPixel(p[0], p[1]));
        }
        assertNotEquals(first.getPixel(20, 80), second.getPixel(20, 80));
    }
}
