package com.velradex.animal.photoframes.utils;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.NearestColorDitherer;
import com.squareup.gifencoder.UniformQuantizer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an endlessly looping animated GIF to a stream, one Bitmap per frame. The encoding itself
 * is done by com.squareup.gifencoder; this class only hands it the bitmaps' pixels. The first
 * frame's size is the size of the whole GIF, so at least one frame must be added before finish.
 */
public class GifEncoder {

	private OutputStream out;
	private com.squareup.gifencoder.GifEncoder encoder;
	private int delay;

	public void start(OutputStream out) {
		this.out = out;
	}

	/**
	 * The delay in milliseconds for the frames added after this call.
	 */
	public void setDelay(int ms) {
		delay = ms;
	}

	public void addFrame(Bitmap bitmap) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (encoder == null) {
			// 0 loops forever.
			encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
		}
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The library's default quantizer and ditherer take seconds per half-screen frame; the
		// uniform palette without dithering is several times faster.
		ImageOptions options = new ImageOptions()
				.setDelay(delay, TimeUnit.MILLISECONDS)
				.setColorQuantizer(UniformQuantizer.INSTANCE)
				.setDitherer(NearestColorDitherer.INSTANCE);
		encoder.addImage(pixels, width, options);
	}

	public void finish() throws IOException {
		encoder.finishEncoding();
		out.flush();
	}
}
