package com.velradex.animal.photoframes;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.velradex.animal.photoframes.activity.MainActivity;
import com.velradex.animal.photoframes.activity.SecondActivity;

/**
 * The live wallpaper. It shows the frames of the saved background (SecondActivity.framePosKey) in
 * turn, each with the saved collage PNG ("bgImagePref") over it, composed the way
 * MainActivity.createGif composes a GIF frame.
 */
public class MyService extends WallpaperService {

	// The same delay as each GIF frame.
	private static final int FRAME_DELAY = 100;

	@Override
	public Engine onCreateEngine() {
		return new FrameEngine();
	}

	class FrameEngine extends Engine {

		private final Handler handler = new Handler();
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		private boolean visible;

		private int[] frameSet;
		private Bitmap collage;
		private int frame;

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Read again each time, as the share screen may have saved a new wallpaper.
				load();
				draw();
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		/**
		 * Reads the saved frame index and collage PNG; the frames start again from the first.
		 */
		void load() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyService.this);
			frameSet = MainActivity.getFrameSet(prefs.getInt(SecondActivity.framePosKey, 0));
			if (collage != null) {
				collage.recycle();
			}
			collage = BitmapFactory.decodeFile(prefs.getString("bgImagePref", null));
			frame = 0;
		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					drawFrame(canvas);
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, FRAME_DELAY);
			}
		}

		/**
		 * Draws the current background frame stretched over the canvas, the collage stretched over
		 * it, and moves on to the next frame.
		 */
		void drawFrame(Canvas canvas) {
			Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), frameSet[frame]);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, rect, null);
				bitmap.recycle();
			}
			if (collage != null) {
				canvas.drawBitmap(collage, null, rect, null);
			}
			frame = (frame + 1) % frameSet.length;
		}
	}
}
