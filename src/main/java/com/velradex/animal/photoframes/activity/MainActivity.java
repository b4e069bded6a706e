/*
 * Builds an animated photo collage and exports it as a GIF. The background is one of twelve
 * frame-by-frame drawables, and photo and sticker views are layered on canvasLayout above it.
 * Toolbar buttons only record pendingAction and play buttonAnim. That animation's end listener
 * then runs the action: it opens the background strip, the crop screen (request 2), the sticker
 * picker (request 143) or the feather panel, or it shares. Static fields such as
 * selectedBackground, panelState, featherValue and isSaving carry state between these callbacks
 * and other activities. Sharing captures canvasLayout, composes it over each background frame into
 * temp.gif, and opens the share screen after an interstitial.
 */
package com.velradex.animal.photoframes.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velradex.animal.photoframes.AppConstants;
import com.velradex.animal.photoframes.CircleProgressBar;
import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.utils.GifEncoder;
import com.velradex.animal.photoframes.utils.ProjectStorage;
import com.velradex.animal.photoframes.ads.InterstitialAds;
import com.velradex.animal.photoframes.model.ShapeData;
import com.velradex.animal.photoframes.views.SomeView;
import com.velradex.animal.photoframes.views.StickerView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The preference-change callback this class registers for is empty, so the registration has no
 * effect.
 */
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public SharedPreferences prefs;

	LinearLayout backgroundStrip;
	public RelativeLayout backgroundLayout;
	/**
	 * selectedBackground is an index from 0 to 11, and it must mean the same entry in frameIcons,
	 * frameSetOrder, setBackgroundByIndex and getFrameSet. panelState is 0
	 * when no panel is open, or one of panelStateBackground (2), panelStateOther (3) or
	 * panelStateFeather (4). featherValue holds the last feather seekbar progress.
	 */
	public static int selectedBackground, panelState = 0, featherValue = 0;
	// Cleared by Share_Image_Activity on Back.
	public static boolean isShareOpen;
	LinearLayout loadingLayout;
	ImageView bgItemView;
	public ImageView backgroundView;

	/**
	 * Thumbnails for the background strip, in the same index order as frameSetOrder and
	 * setBackgroundByIndex.
	 */
	int[] frameIcons;

	public RelativeLayout canvasLayout, overlayLayout;
	public AnimationDrawable backgroundAnimation;
	
	ImageView transparentLayer;

	Animation slideUpAnim, slideLayoutUpAnim, buttonAnim;
	
	public Animation leftOutAnim;

	private ImageButton bgButton, photoButton, stickerButton, featherButton, doneButton;
	// 0 background, 1 photo, 2 sticker, 3 feather, 4 done
	private int pendingAction;

	private CircleProgressBar circleProgress;
	private RelativeLayout progressIndicator;

	private SeekBar featherSeekBar;
	public static LinearLayout featherSeekbarLayout;
	/**
	 * The view currently in edit mode. selectSticker and the StickerListener callbacks change it.
	 */
	private StickerView selectedSticker;
	/**
	 * Every photo and sticker view on canvasLayout. Removal callbacks take views out of it.
	 */
	private ArrayList<StickerView> stickers;

	/**
	 * Only the photo views, never resource stickers. The feather action requires this list to be
	 * non-empty.
	 */
	private ArrayList<StickerView> photos;

	public int screenHeight, screenWidth;
	ArrayList<Bitmap> bitmaps;
	/**
	 * It is only recycled, in onDestroy.
	 */
	public static Bitmap previewBitmap;
	private Gson gson;
	private ProjectStorage projectStore;
	
	/**
	 * Only its length is read, to build twelve thumbnails. Its first frames follow the same order
	 * as getFrameSet, for example index 0 is the h set and index 1 is the k set.
	 */
	int[] frameSetOrder = {R.drawable.animalgifh1,R.drawable.animalgifk1,R.drawable.animalgifc1,
		R.drawable.animalgifd1,R.drawable.animalgife1,R.drawable.animalgiff1
		,R.drawable.animalgifg1,R.drawable.animalgifa1,R.drawable.animalgifi1,
		R.drawable.animalgifj1,R.drawable.animalgifb1,R.drawable.animalgifl1};

	@Override
	protected void onStart() {

		super.onStart();

		// Hides the share progress overlay when the activity becomes visible again, for example
		// after returning from the share screen.
		if (progressIndicator != null) {
			progressIndicator.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Set to true whenever the crop screen or the sticker picker returns a result.
	 */
	public static boolean hasChanges = false;

	/**
	 * True while a GIF is being built. onBackPressed does nothing while it is set, and onCreate
	 * and onResume clear it.
	 */
	public static boolean isSaving = false;

	Canvas drawCanvas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.photocollage_layout);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registers this activity as a listener, but onSharedPreferenceChanged has an empty body.
		prefs.registerOnSharedPreferenceChangeListener(this);

		progressIndicator = (RelativeLayout) findViewById(R.id.seekbar_indicator);

		featherButton = (ImageButton) findViewById(R.id.feather1);
		photoButton = (ImageButton) findViewById(R.id.select_photo1);
		bgButton = (ImageButton) findViewById(R.id.select_bg1);
		stickerButton = (ImageButton) findViewById(R.id.sticker_select1);

		doneButton = (ImageButton) findViewById(R.id.check_done);

		isSaving = false;

		// Setting a listener makes the view clickable, so taps on it are consumed instead of
		// reaching the views underneath.
		findViewById(R.id.circle_progress_bar).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			}
		});

		circleProgress = (CircleProgressBar) findViewById(R.id.sbId);
		circleProgress.setRadius(8.0f);

		// Returning true consumes every touch, so the user cannot drag the progress bar.
		circleProgress.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent motionEvent) {
				return true;
			}
		});

		bitmaps = new ArrayList<Bitmap>();
		gson = new Gson();
		projectStore = new ProjectStorage(getApplicationContext());

		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		backgroundView = (ImageView) findViewById(R.id.background_imageview);

		frameIcons = new int[] {
			R.drawable.frame_icon_8,R.drawable.frame_icon_11,R.drawable.frame_icon_3	,R.drawable.frame_icon_4 ,
			R.drawable.frame_icon_5,R.drawable.frame_icon_6,R.drawable.frame_icon_7	,R.drawable.frame_icon_1,
			R.drawable.frame_icon_9,R.drawable.frame_icon_10,R.drawable.frame_icon_2,R.drawable.frame_icon_12
		};

		canvasLayout = (RelativeLayout) findViewById(R.id.mainRelative);
		overlayLayout = (RelativeLayout) findViewById(R.id.mainRelative1);
		stickers = new ArrayList<StickerView>();
		photos = new ArrayList<StickerView>();
		transparentLayer = (ImageView) findViewById(R.id.transparent_layout);

		leftOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
		slideLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_layout_up);

		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_layout_down);

		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

		backgroundStrip = (LinearLayout) findViewById(R.id.bgs);
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);

		featherSeekbarLayout = (LinearLayout) findViewById(R.id.feather_seekbar_layout);

		// The .original folder holds the uncropped source images. saveCroppedImage writes them
		// there and onActivityResult reads them back by file name.
		new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.original/").mkdirs();

		// Each toolbar button only stores its action code and plays buttonAnim. buttonAnim is
		// loaded later in onCreate, before any click can arrive.
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				photoButton.startAnimation(buttonAnim);
				pendingAction = 1;
			}
		});

		stickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stickerButton.startAnimation(buttonAnim);
				pendingAction = 2;
			}
		});

		bgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bgButton.startAnimation(buttonAnim);

				pendingAction = 0;

			}
		});

		featherButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				featherButton.startAnimation(buttonAnim);
				pendingAction = 3;
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before sharing, the done button leaves edit mode and closes any open panel, so
				// no edit handles or panels appear in the captured screenshot.
				if (selectedSticker != null) {
					selectedSticker.setInEdit(false);
				}
				if (featherSeekbarLayout.getVisibility() == View.VISIBLE) {
					featherSeekbarLayout.startAnimation(slideDownAnim);
					featherSeekbarLayout.setVisibility(View.INVISIBLE);
				}

				if (backgroundLayout.getVisibility() == View.VISIBLE) {
					backgroundLayout.startAnimation(slideDownAnim);
					backgroundLayout.setVisibility(View.INVISIBLE);

				}

				// createGif increments progressCount once per frame against a max equal to the
				// frame count, so the count must start again from zero.
				progressCount = 0;
				circleProgress.setProgress(progressCount);

				pendingAction = 4;
				doneButton.startAnimation(buttonAnim);

			}
		});
		drawCanvas = new Canvas();

		Button cancelBtn = (Button) findViewById(R.id.cancell);
		Button okBtn = (Button) findViewById(R.id.okk);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// applyFeather ignores a radius of 0, so a stored radius of 0 is redrawn with
				// radius 1. This replaces the live seekbar preview with the stored look.
				if (selectedSticker != null) {
					if (selectedSticker.featherRadius == 0) {
						applyFeather(1);

					} else {
						applyFeather(selectedSticker.featherRadius);
					}

				}
				featherSeekbarLayout.startAnimation(slideDownAnim);
				featherSeekbarLayout.setVisibility(View.INVISIBLE);
				panelState = 0;
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Confirms the feather. The seekbar value is committed to featherRadius before
				// saving, so the saved project data stores the new radius.
				loadingLayout.setVisibility(View.VISIBLE);
				backgroundView.setVisibility(View.VISIBLE);

				featherSeekbarLayout.startAnimation(slideDownAnim);
				featherSeekbarLayout.setVisibility(View.INVISIBLE);
				panelState = 0;
				if (selectedSticker != null) {

					selectedSticker.featherRadius = featherValue;

					// saveCroppedImage does file I/O and PNG compression, so it runs in
					// doInBackground. The loading view is hidden again on the UI thread.
					new AsyncTask<String, String, String>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected String doInBackground(String... params) {

							saveCroppedImage();

							return null;
						}

						@Override
						protected void onPostExecute(String result) {

							hideProgress(result);

						}

						protected void hideProgress(String result) {

							super.onPostExecute(result);
							loadingLayout.setVisibility(View.GONE);
							featherSeekbarLayout.setVisibility(View.INVISIBLE);
						}
					}.execute();
				}
			}
		});

		// Restores the last background index, with 0 as the default. The same key is written back
		// in shareGif, after the ad callback.
		selectedBackground = prefs.getInt(SecondActivity.framePosKey, 0);

		setBackgroundByIndex(selectedBackground);
		// setBackgroundByIndex assigns backgroundAnimation, so it must run before start().
		backgroundAnimation.start();

		backgroundView.setVisibility(View.VISIBLE);

		featherSeekBar = (SeekBar) findViewById(R.id.feather_seekbar);

		featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

				// Fires for user drags and also for setProgress calls, so every change redraws the
				// selected photo with that radius as a live preview.
				featherValue = featherSeekBar.getProgress();
				if (selectedSticker != null) {
					applyFeather(featherSeekBar.getProgress());
				}

			}

			public void onStartTrackingTouch(final SeekBar seekBar) {
			}

			public void onStopTrackingTouch(final SeekBar seekBar) {

			}
		});

		// When CroppingActivity left a masked bitmap, it becomes the first photo. It gets the
		// uncropped original, a copy of the outline points from SomeView, and the masked image to
		// display.
		if (CroppingActivity.maskedBitmap != null) {
			StickerView.stickerMode = false;
			final StickerView sticker = new StickerView(getApplicationContext(), false);
			sticker.setOriginal(CroppingActivity.croppedBitmap);

			// These points later form the path that applyFeather blurs, and they are stored in the
			// project data.
			sticker.points.addAll(SomeView.points);

			sticker.setMyImage(CroppingActivity.maskedBitmap);

			// Removal takes the view out of both lists and the layout. When no photos remain, the
			// feather panel is hidden because the feather action has nothing to apply to.
			sticker.setOperationListener(new StickerView.StickerListener() {

				@Override

				public void onSelect(StickerView sticker) {

					if (selectedSticker != null) {
						selectedSticker.setInEdit(false);
						selectedSticker = sticker;
						selectedSticker.setInEdit(true);
					}
				}

				@Override
				public void onRemove() {

					stickers.remove(sticker);
					canvasLayout.removeView(sticker);
					try{
						photos.remove(sticker);

					}catch(Exception e){
						e.printStackTrace();
					}
					if (photos.size() == 0)
						featherSeekbarLayout.setVisibility(View.INVISIBLE);

				}

				@Override
				public boolean isPanelVisible() {
					return (featherSeekbarLayout.getVisibility() == View.VISIBLE);
				}

				@Override
				public void onHidePanel() {
					hideFeatherPanel();
				}
			});
			// Each view fills the whole canvas. Views added later are drawn above earlier ones.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			canvasLayout.addView(sticker, params);
			stickers.add(sticker);
			try{
				photos.add(sticker);

			}catch(Exception e){
				e.printStackTrace();
			}
			// Takes the previously selected view out of edit mode and selects the new one.
			selectSticker(sticker);

			canvasLayout.invalidate();
		}

		// createGif sizes each GIF frame to half of these dimensions.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// Tapping the empty layer behind the items takes the selected item out of edit mode.
		transparentLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (selectedSticker != null) {
					selectedSticker.setInEdit(false);
				}
			}
		});

		slideLayoutUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_layout_up);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_layout_down);
		buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

		buttonAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public void onAnimationEnd(Animation animation) {
				// Every action except 4 runs after a further 1000 ms Handler delay. Share (4) runs
				// at once.
				switch (pendingAction) {
				case 0:

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Setting panelStateBackground lets onBackPressed close this strip.
							// The strip is rebuilt from scratch on each open, so repeated opens do
							// not add duplicate thumbnails.
							panelState = panelStateBackground;
							backgroundLayout.startAnimation(slideLayoutUpAnim);
							backgroundLayout.setVisibility(View.VISIBLE);
							backgroundStrip.removeAllViews();

							// Reads frameIcons[i] while looping over frameSetOrder.length, so both
							// arrays must keep the same length (12).
							for (int i = 0; i < frameSetOrder.length; i++) {
								bgItemView = new ImageView(getApplicationContext());
								bgItemView.setPadding(6, 6, 6, 6);
								bgItemView.setImageResource(frameIcons[i]);
								bgItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								backgroundStrip.addView(bgItemView);
								// Copies the loop index into a final local so each thumbnail's
								// click listener keeps its own index.
								final int p = i;

								bgItemView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// A tap swaps the background drawable and restarts it. The
										// choice is saved to prefs only after a successful share.
										selectedBackground = p;
										setBackgroundByIndex(selectedBackground);
										backgroundAnimation.start();
									}
								});
							}
						}
					}, 1000);
					break;

				case 1:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The crop screen is launched only if the .crop folder exists or could
							// be created. Its result comes back as request 2.
							File cropPath = new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.appFolder + "/.crop/");
							cropPath.mkdirs();
							if (cropPath.exists()) {
								Intent intent = new Intent(getApplicationContext(), Crop_Activity.class);
								startActivityForResult(intent, 2);
							}
						}
					}, 1000);
					break;
				case 2:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							// The picker's result is handled as request 143 in onActivityResult.
							Intent intent = new Intent(MainActivity.this, Stikers_Dispaly_Activity.class);
							startActivityForResult(intent, 143);
						}
					}, 1000);
					break;

				case 4:
					shareGif();
					break;

				case 3:
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							// Feathering needs at least one photo. When the selected item is a
							// resource sticker, the panel is made transparent and hidden instead.
							if (photos.size() == 0) {
								Toast.makeText(getApplicationContext(), "photos are not available,please add them", Toast.LENGTH_SHORT).show();

							} else {

								if (selectedSticker.isSticker()) {
									featherSeekbarLayout.setAlpha(0);
									hideFeatherPanel();
									Toast.makeText(getApplicationContext(), "Feather can not be applied to stickers", Toast.LENGTH_SHORT).show();
								} else {
									featherSeekbarLayout.setAlpha(1);

									panelState = panelStateFeather;

									// Loads the stored radius. If it differs from the current
									// progress, this fires onProgressChanged and redraws the
									// feather preview.
									featherSeekBar.setProgress(selectedSticker.featherRadius);

									featherSeekbarLayout.startAnimation(slideLayoutUpAnim);
									featherSeekbarLayout.setVisibility(View.VISIBLE);
									// Clears two static StickerView flags while the feather panel
									// is open.
									StickerView.stickerMode = false;
									StickerView.moveEnabled = false;
								}
							}
						}

					}, 1000);
					break;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private int progressCount = 0;

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Frees the bitmaps shared through static fields with this and other activities. Each
		// recycle has its own try, so one failure does not skip the rest.
		if (screenshot != null) {
			try {
				screenshot.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (previewBitmap != null) {
			try {
				previewBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (CroppingActivity.maskedBitmap != null) {
			try {
				CroppingActivity.maskedBitmap.recycle();
				CroppingActivity.maskedBitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (CroppingActivity.croppedBitmap != null) {
			try {
				CroppingActivity.croppedBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (SomeView.bitmap != null) {

			try {
				SomeView.bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void shareGif() {
		// Ignores a second share request while one is running. The flag is cleared in onResult,
		// whether or not a path came back.
		if (!isSharing) {
			isSharing = true;
		} else {
			return;
		}

		// The view is drawn into a bitmap on the UI thread before the background task starts.
		// createGif reads the result through the static screenshot field.
		screenshot = captureView(canvasLayout);
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {

				// Runs on the UI thread. It shows the progress overlay and sets isSaving so back
				// presses are ignored during encoding.
				panelState = 0;
				progressIndicator.setVisibility(View.VISIBLE);
				shareProgress = 0;
				isSaving = true;

			}

			@Override
			protected String doInBackground(String... params) {

				// Encoding runs off the UI thread. createGif posts per-frame progress back through
				// runOnUiThread.
				AppConstants.gifPath = createGif(getApplicationContext());

				return AppConstants.gifPath;
			}

			@Override
			protected void onPostExecute(String path) {
				onResult(path);
			}

			protected void onResult(final String path) {

				isSaving = false;
				progressIndicator.setVisibility(View.INVISIBLE);

				if (path != null) {

					// The share screen opens only after the interstitial finishes. It gets the GIF
					// path under "path_2", and the background index is saved to prefs at that
					// point.
					InterstitialAds.show(MainActivity.this, new InterstitialAds.AdCallback() {
						@Override
						public void onAdFinished() {
							Intent intent = new Intent(getApplicationContext(), Share_Image_Activity.class);
							intent.putExtra("path_2", path);
							startActivity(intent);
							prefs.edit().putInt(SecondActivity.framePosKey, selectedBackground).apply();
						}
					});

				}
				isSharing = false;
			}
		}.execute();
	}

	public static Bitmap screenshot;

	/**
	 * Resource stickers go into stickers but never into photos, so the feather panel is not
	 * offered for them. The constructor flag is true here and false for photos.
	 */
	public void addStickerFromResource(final Integer resId) {

		hideFeatherPanel();

		final StickerView sticker = new StickerView(this, true);
		sticker.setImageResource(resId);
		sticker.setOperationListener(new StickerView.StickerListener() {
			@Override
			public void onSelect(final StickerView sticker) {

				selectedSticker.setInEdit(false);
				selectedSticker = sticker;
				selectedSticker.setInEdit(true);
			}

			@Override
			public void onRemove() {
				stickers.remove(sticker);
				canvasLayout.removeView(sticker);
			}

			@Override
			public boolean isPanelVisible() {

				return (featherSeekbarLayout.getVisibility() == View.VISIBLE);

			}

			@Override
			public void onHidePanel() {

			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		canvasLayout.addView(sticker, params);
		stickers.add(sticker);
		selectSticker(sticker);
	}

	private boolean isSharing;

	int shareProgress = 0;

	/**
	 * Builds a GIF in memory and writes it to a fixed .temp/temp.gif path, replacing the previous
	 * output. The path is set to null first, so an exception before the final assignment, or a
	 * failed write, makes the method return null.
	 */
	public String createGif(final Context context) {

		AppConstants.gifPath = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			GifEncoder gifEncoder = new GifEncoder();
			gifEncoder.start(bos);
			// The same delay value of 100 is applied to every frame.
			gifEncoder.setDelay(100);

			int[] frameSet = getFrameSet(selectedBackground);

			// The progress max equals the frame count, for example 10 for the h set and 2 for the
			// b set.
			circleProgress.setMax(frameSet.length);

			for (int resId : frameSet) {
				try {
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

					// Each frame is half the screen size; a 1080x1920 screen gives 540x960 frames.
					// The background frame and then the screenshot are stretched to fill it.
					Bitmap result = Bitmap.createBitmap(screenWidth / 2, screenHeight / 2, Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(result);

					if (bitmap != null) {
						canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
					}

					System.out.println("AAAA  =" + screenshot);
					// When the capture failed and screenshot is null, the frame holds only the
					// background image.
					if (screenshot != null) {
						canvas.drawBitmap(screenshot, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
					}

					gifEncoder.addFrame(result);

					if (bitmap != null) {
						// Each decoded background frame is recycled once it has been drawn, so
						// only one is held at a time.
						bitmap.recycle();
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				// Counts every frame, including one whose decode threw, so the progress bar always
				// reaches its max.
				progressCount++;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						circleProgress.setProgress(progressCount);
					}
				});

			}

			// Must run before toByteArray so the encoder has written the complete GIF to bos.
			gifEncoder.finish();

			byte[] out = bos.toByteArray();
			OutputStream fos = null;

			AppConstants.gifPath = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.temp/temp.gif";
			try {
				File dir = new File(AppConstants.gifPath).getParentFile();
				dir.mkdirs();

				fos = new BufferedOutputStream(new FileOutputStream(AppConstants.gifPath));
				fos.write(out);

			} catch (IOException e) {
				e.printStackTrace();
				AppConstants.gifPath = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return AppConstants.gifPath;

	}

	/**
	 * Twelve frame sets of 2 to 10 drawables each. Their length is the number of GIF frames for
	 * that background.
	 */
	private static int[] frameSetA = { R.drawable.animalgifa1, R.drawable.animalgifa2, R.drawable.animalgifa3, R.drawable.animalgifa4, R.drawable.animalgifa5, R.drawable.animalgifa6, R.drawable.animalgifa7 };
	private static int[] frameSetB = { R.drawable.animalgifb1, R.drawable.animalgifb2 };
	private static int[] frameSetC = { R.drawable.animalgifc1, R.drawable.animalgifc2, R.drawable.animalgifc3, R.drawable.animalgifc4, R.drawable.animalgifc5, R.drawable.animalgifc6, };
	private static int[] frameSetD = { R.drawable.animalgifd1, R.drawable.animalgifd2, R.drawable.animalgifd3, R.drawable.animalgifd4, R.drawable.animalgifd5, R.drawable.animalgifd6, R.drawable.animalgifd7, R.drawable.animalgifd8 };
	private static int[] frameSetE = { R.drawable.animalgife1, R.drawable.animalgife2, R.drawable.animalgife3, R.drawable.animalgife4, R.drawable.animalgife5, R.drawable.animalgife6, R.drawable.animalgife7 };
	private static int[] frameSetF = { R.drawable.animalgiff1, R.drawable.animalgiff2, R.drawable.animalgiff3, R.drawable.animalgiff4, R.drawable.animalgiff5, R.drawable.animalgiff6, R.drawable.animalgiff7, R.drawable.animalgiff8 };
	private static int[] frameSetG = { R.drawable.animalgifg1, R.drawable.animalgifg2, R.drawable.animalgifg3, R.drawable.animalgifg4, R.drawable.animalgifg5, R.drawable.animalgifg6, R.drawable.animalgifg7, R.drawable.animalgifg8 };
	private static int[] frameSetH = { R.drawable.animalgifh1, R.drawable.animalgifh2, R.drawable.animalgifh3, R.drawable.animalgifh4, R.drawable.animalgifh5, R.drawable.animalgifh6, R.drawable.animalgifh7, R.drawable.animalgifh8, R.drawable.animalgifh9, R.drawable.animalgifh10 };
	private static int[] frameSetI = { R.drawable.animalgifi1, R.drawable.animalgifi2, R.drawable.animalgifi3, R.drawable.animalgifi4, R.drawable.animalgifi5, R.drawable.animalgifi6, R.drawable.animalgifi7, R.drawable.animalgifi8 };
	private static int[] frameSetJ = { R.drawable.animalgifj1, R.drawable.animalgifj2, R.drawable.animalgifj3, R.drawable.animalgifj4, R.drawable.animalgifj5, R.drawable.animalgifj6, R.drawable.animalgifj7, R.drawable.animalgifj8 };
	private static int[] frameSetK = { R.drawable.animalgifk1, R.drawable.animalgifk2, R.drawable.animalgifk3, R.drawable.animalgifk4, R.drawable.animalgifk5, R.drawable.animalgifk6, R.drawable.animalgifk7, R.drawable.animalgifk8 };
	private static int[] frameSetL = { R.drawable.animalgifl1, R.drawable.animalgifl2, R.drawable.animalgifl3, R.drawable.animalgifl4, R.drawable.animalgifl5, R.drawable.animalgifl6, R.drawable.animalgifl7, R.drawable.animalgifl8 };

	/**
	 * Maps the background index to its frame set. The order must match frameSetOrder and
	 * setBackgroundByIndex: 0 is the h set, 1 the k set, 7 the a set, and so on. Any value
	 * outside 0 to 11 falls back to the h set. createGif and the live wallpaper (MyService) use it.
	 */
	public static int[] getFrameSet(int background) {
		switch (background) {
		case 0:
			return frameSetH;
		case 1:
			return frameSetK;
		case 2:
			return frameSetC;
		case 3:
			return frameSetD;
		case 4:
			return frameSetE;
		case 5:
			return frameSetF;
		case 6:
			return frameSetG;
		case 7:
			return frameSetA;
		case 8:
			return frameSetI;
		case 9:
			return frameSetJ;
		case 10:
			return frameSetB;
		case 11:
			return frameSetL;
		default:
			return frameSetH;
		}
	}

	/**
	 * The parameter shadows the static field of the same name. Each resource must be an
	 * AnimationDrawable, because getBackground is cast to one. An index outside 0 to 11 keeps the
	 * current background and re-reads its animation.
	 */
	public void setBackgroundByIndex(int selectedBackground) {

		if (backgroundView != null) {
			if (selectedBackground == 0) {
				backgroundView.setBackgroundResource(R.drawable.ii_8);
			} else if (selectedBackground == 1) {
				backgroundView.setBackgroundResource(R.drawable.ll_11);
			} else if (selectedBackground == 2) {
				backgroundView.setBackgroundResource(R.drawable.aa);
			} else if (selectedBackground == 3) {
				backgroundView.setBackgroundResource(R.drawable.ff_3);
			} else if (selectedBackground == 4) {
				backgroundView.setBackgroundResource(R.drawable.dd);
			} else if (selectedBackground == 5) {
				backgroundView.setBackgroundResource(R.drawable.ee);
			} else if (selectedBackground == 6) {
				backgroundView.setBackgroundResource(R.drawable.hh_5);
			} else if (selectedBackground == 7) {
				backgroundView.setBackgroundResource(R.drawable.cc);
			} else if (selectedBackground == 8) {
				backgroundView.setBackgroundResource(R.drawable.jj_9);
			} else if (selectedBackground == 9) {
				backgroundView.setBackgroundResource(R.drawable.kk_10);
			} else if (selectedBackground == 10) {
				backgroundView.setBackgroundResource(R.drawable.bb);
			} else if (selectedBackground == 11) {
				backgroundView.setBackgroundResource(R.drawable.mm_12);
			}

			// Set up frame animation
			backgroundAnimation = (AnimationDrawable) backgroundView.getBackground();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * Request 2 adds a cropped photo and request 143 adds a picked sticker. System.gc runs after
	 * either.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				hasChanges = true;
				StickerView.stickerMode = false;
				// The crop screen leaves its output file path here. It is decoded at full size,
				// since inSampleSize is 1.
				if (AppConstants.croppedImagePath != null) {
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inSampleSize = 1;

					Bitmap b = null;
					try {
						b = BitmapFactory.decodeFile(AppConstants.croppedImagePath, o);
						final StickerView sticker = new StickerView(this, false);
						sticker.imagePath = AppConstants.croppedImagePath;
						// Restores the outline points, feather radius and flip state stored for
						// this path, before the image is set.
						loadProjectData(sticker);
						sticker.setMyImage(b);
						
						
						// Removes the .crop folder prefix to get the bare file name. For example,
						// ".../.crop/Image-42.png" gives "Image-42.png", which is then looked up
						// under .original. The path is expected to start with that folder.
						String cropFolderPath = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.crop/";
						String fileName = AppConstants.croppedImagePath.substring(cropFolderPath.length());
						Bitmap original = null;
						try {
							String originalFile = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.original/" + fileName;
							File file = new File(originalFile);
							if (file.exists()) {
								original = BitmapFactory.decodeFile(file.getAbsolutePath());
								sticker.setOriginal(original);
							} else {
								original = b;
								sticker.setOriginal(original);
							}
						} catch (Exception e) {

							e.printStackTrace();
							sticker.setOriginal(b);							
						}
						
						// Ends the activity with a toast when no image could be decoded.
						if(original==null){
							Toast.makeText(getApplicationContext(), "Image not avaiable", Toast.LENGTH_LONG).show();
							finish();
						}
						
						sticker.setOperationListener(new StickerView.StickerListener() {
							@Override
							public void onSelect(StickerView sticker) {

								selectedSticker.setInEdit(false);
								selectedSticker = sticker;
								selectedSticker.setInEdit(true);

							}

							@Override
							public void onRemove() {
								stickers.remove(sticker);
								canvasLayout.removeView(sticker);
								
								try{
									photos.remove(sticker);

								}catch(Exception e){
									e.printStackTrace();
								}

								if (photos.size() == 0)
									featherSeekbarLayout.setVisibility(View.INVISIBLE);

							}

							@Override
							public boolean isPanelVisible() {
								return (featherSeekbarLayout.getVisibility() == View.VISIBLE);
							}

							@Override
							public void onHidePanel() {

								hideFeatherPanel();
							}
						});
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						canvasLayout.addView(sticker, params);
						stickers.add(sticker);
						try{
							photos.add(sticker);

						}catch(Exception e){
							e.printStackTrace();
						}
						selectSticker(sticker);
					} catch (OutOfMemoryError | Exception e) {
						e.printStackTrace();
					} finally {
						// Cleared in every case, so a later result does not process the same file
						// again.
						AppConstants.croppedImagePath = null;
					}
				}

			}
			break;
		case 143:
			// Runs for any result code. The picker's static flag is read and then cleared, so each
			// pick adds exactly one sticker.
			hasChanges = true;
			StickerView.stickerMode = true;
			setBackgroundByIndex(selectedBackground);
			if (Stikers_Dispaly_Activity.stickerPicked) {
				Stikers_Dispaly_Activity.stickerPicked = false;
				addStickerFromResource(Stikers_Dispaly_Activity.selectedSticker);
				
			}

			break;
		}
		System.gc();
	}

	/**
	 * panelState codes checked by onBackPressed. panelStateBackground (2) is declared further
	 * down.
	 */
	int panelStateOther = 3, panelStateFeather = 4;

	@Override
	protected void onResume() {
		super.onResume();
		isSaving = false;

		if (selectedSticker != null) {

			// For a resource sticker the method returns here, so the background is neither reset
			// nor restarted.
			if (selectedSticker.isSticker()) {
				featherSeekbarLayout.setAlpha(0);
				return;

			} else {
				featherSeekbarLayout.setAlpha(1);
			}
		}

		setBackgroundByIndex(selectedBackground);

		if (hasChanges != true) {

			setBackgroundByIndex(selectedBackground);

			hasChanges = false;
		}

		// The animation stops when the activity leaves the screen, so it is restarted on every
		// resume.
		backgroundAnimation.start();

		backgroundView.invalidate();

	}

	public static Animation slideDownAnim;

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Writes the selected photo to disk. A photo that already has imagePath reuses its file name
	 * and updates its project entry. A new photo gets "Image-N.png" with N from 0 to 9999, for
	 * example "Image-42.png"; its project data is saved and its source PNG goes to .original. In
	 * both cases the cropped PNG goes to .crop under that name.
	 */
	public void saveCroppedImage() {

		try {

			File cropFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.crop/");

			cropFolder.mkdirs();
			int i = new Random().nextInt(10000);
			String fName = "Image-" + i + ".png";
			String folder = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.crop/";

			if (selectedSticker != null) {

				if (selectedSticker.imagePath != null) {
					// Removes the folder prefix, so the file is overwritten under the same name on
					// every save.
					fName = selectedSticker.imagePath.substring(folder.length());
					saveStickerProject(selectedSticker);

				} else {

					String fullPath = folder + fName;
					saveProjectData(fullPath, selectedSticker);

					if (selectedSticker.sourceBitmap != null) {

						File originalDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.original/");

						originalDir.mkdirs();
						File originalFile = new File(originalDir, fName);
						if (originalFile.exists()) {
							originalFile.delete();

						}

						try {
							FileOutputStream out = new FileOutputStream(originalFile);
							try {
								selectedSticker.sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.flush();
							} finally {
								out.close();
							}
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + originalFile.toString())));
						} catch (Exception e2) {
							e2.printStackTrace();
						}

					}
				}

				if (selectedSticker.croppedBitmap == null) {
					Toast.makeText(this, "Image Path not available", Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(cropFolder, fName);
					if (file.exists()) {
						file.delete();

					}

					try {
						FileOutputStream out = new FileOutputStream(file);
						selectedSticker.croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						if (selectedSticker != null)
							selectedSticker.imagePath = file.getAbsolutePath();
						// Asks the media scanner to index the new file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.toString())));
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * ShapeData's fields are reused: size holds the feather radius and selected holds the flip
	 * state. loadProjectData reads them back in the same way. The record is saved under fullPath
	 * as the string returned by gson.toJson.
	 */
	private void saveProjectData(String fullPath, StickerView sticker) {
		ShapeData d = new ShapeData();
		d.setName(fullPath);
		d.addPoints(sticker.points);
		d.setSize(sticker.featherRadius);
		d.setSelected(sticker.isFlipped());

		String jsonData = gson.toJson(d);
		projectStore.save(jsonData, fullPath);
	}

	/**
	 * A size of 0 and an empty point list are treated as "not stored", so the view's current
	 * values stay. Any exception is only printed, and the view keeps its defaults.
	 */
	private void loadProjectData(StickerView sticker) {

		try {
			ShapeData d = projectStore.load(gson, sticker.imagePath);
			if (d != null) {
				if (sticker.imagePath == null) {

					sticker.imagePath = d.getName();
				}
				if (d.getSize() != 0) {
					sticker.featherRadius = d.getSize();
				}
				if (d.getPoints().size() > 0) {
					sticker.points = d.getPoints();
				}

				sticker.setFlipped(d.isSelected());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Same fields as saveProjectData, but passed to projectStore.update under the photo's existing
	 * imagePath.
	 */
	private void saveStickerProject(StickerView sticker) {

		if (sticker != null) {
			ShapeData d = new ShapeData();
			d.setName(sticker.imagePath);
			d.addPoints(sticker.points);
			d.setSize(sticker.featherRadius);
			d.setSelected(sticker.isFlipped());
			String jsonData = gson.toJson(d);
			projectStore.update(jsonData, sticker.imagePath);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	int panelStateBackground = 2;

	@Override
	public void onBackPressed() {
		// Back does nothing while a GIF is being built. Otherwise it closes the open panel first,
		// and it leaves the activity only when no known panel state is set.
		if (!isSaving) {

			if (progressIndicator.getVisibility() == View.VISIBLE) {
				progressIndicator.setVisibility(View.INVISIBLE);
			}

			if (panelState == panelStateBackground) {

				if (backgroundLayout.getVisibility() == View.VISIBLE) {
					backgroundLayout.startAnimation(slideDownAnim);
					backgroundLayout.setVisibility(View.INVISIBLE);
				}
				panelState = 0;
			} else if (panelState == panelStateFeather) {

				if (featherSeekbarLayout.getVisibility() == View.VISIBLE) {
					featherSeekbarLayout.startAnimation(slideDownAnim);
					featherSeekbarLayout.setVisibility(View.INVISIBLE);
				}

				panelState = 0;
			} else if (panelState == panelStateOther) {
				panelState = 0;
			} else {
				super.onBackPressed();
			}
		}

	}

	/**
	 * Draws the view at its current size into a new bitmap. A null view, or a zero width or height
	 * that makes createBitmap throw, is logged and returns null. The local variable shadows the
	 * static screenshot field.
	 */
	public Bitmap captureView(View view) {
		Bitmap screenshot = null;
		try {
			if (view == null) {
				throw new Exception();
			}
			int width = view.getWidth();
			int height = view.getHeight();
			screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(screenshot);
			view.draw(c);
		} catch (Exception e) {
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
		}

		return screenshot;
	}

	private void selectSticker(StickerView sticker) {

		if (selectedSticker != null) {
			selectedSticker.setInEdit(false);
		}

		selectedSticker = sticker;
		// Only one view is in edit mode at a time, because the previous one is switched off first.
		selectedSticker.setInEdit(true);
	}

	/**
	 * Hides the panel without resetting panelState.
	 */
	public void hideFeatherPanel() {
		if (featherSeekbarLayout.getVisibility() == View.VISIBLE) {
			featherSeekbarLayout.startAnimation(slideDownAnim);
			featherSeekbarLayout.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Rebuilds the photo's cropped image with softened edges. A blurred outline is drawn into a
	 * transparent mask the size of the source, then the source is drawn through it. A value of 0
	 * does nothing, so the current cropped image stays.
	 */
	void applyFeather(int value) {
		if (value == 0) {

		} else {

			if (selectedSticker != null && selectedSticker.sourceBitmap != null) {

				Bitmap mask = Bitmap.createBitmap(selectedSticker.sourceBitmap.getWidth(), selectedSticker.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas maskCanvas = new Canvas(mask);

				Paint p = new Paint();
				Matrix matrix = new Matrix();

				if (selectedSticker.isFlipped()) {

					// Mirrors around the vertical center line. With width 400, x maps to 400 - x.
					// The canvas matrix applies to both the path and the source drawn afterwards.
					matrix.postScale(-1, 1, maskCanvas.getWidth() / 2, maskCanvas.getHeight() / 2);
					maskCanvas.setMatrix(matrix);
				}

				p.setAntiAlias(true);
				p.setMaskFilter(new BlurMaskFilter(value, BlurMaskFilter.Blur.NORMAL));

				Path path = new Path();

				// With outline points the path follows them and is closed back to the first point.
				// Without points it covers the whole bitmap, so only the outer edges are softened.
				if (selectedSticker.points.size() > 0) {

					boolean first = true;
					for (Point point : selectedSticker.points) {
						if (first) {
							first = false;
							path.moveTo(point.x, point.y);
						} else {
							path.lineTo(point.x, point.y);
						}
					}

					path.close();
				} else {
					path.moveTo(0, 0);
					path.lineTo(maskCanvas.getWidth(), 0);
					path.lineTo(maskCanvas.getWidth(), maskCanvas.getHeight());
					path.lineTo(0, maskCanvas.getHeight());
					path.close();
				}

				// The paint's default fill style fills the path. The blur filter fades its alpha
				// across the outline, with a band width that grows with value.
				maskCanvas.drawPath(path, p);

				// keep only the part of the source image that lies inside the blurred shape
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				// SRC_IN keeps a source pixel only where the mask has alpha, scaled by that alpha,
				// so the image fades out along the blurred edge.
				maskCanvas.drawBitmap(selectedSticker.sourceBitmap, 0, 0, p);

				// Replaces the displayed image. saveCroppedImage later writes it to .crop as the
				// cropped bitmap.
				selectedSticker.setCropped(mask);
				selectedSticker.invalidate();
			}
		}
	}
}
