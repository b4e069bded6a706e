/*
 * Lets the user crop a photo along a drawn outline and passes the result on through static fields.
 * After the first layout pass, an image named by the launching intent is decoded, either
 * downsampled when large or EXIF-rotated on the camera path. It is then fitted to the layout by
 * computeScale and centred on a transparent view-sized bitmap kept in croppedBitmap. The seek bars
 * turn their progress into the static offsets and redraw cropView, while undo, redo, reset and
 * rotate act on the view or on croppedBitmap. Confirming runs getMaskedBitmap, findCropBounds and
 * saveCroppedArea in that order on a worker thread, which leaves the results in croppedBitmap and
 * maskedBitmap, then shows an interstitial ad before opening MainActivity.
 */
package com.velradex.animal.photoframes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.util.BitmapRotator;
import com.velradex.animal.photoframes.ads.InterstitialAds;
import com.velradex.animal.photoframes.views.SomeView;

import java.io.File;

/**
 * Registers itself for preference changes so that onSharedPreferenceChanged can attach
 * thumb-styling touch listeners to both seek bars. The public static fields let other classes
 * reach the image, sizes, offsets and buttons without a reference to the activity.
 */
public class CroppingActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * croppedBitmap holds the working image: first the view-sized composition, then replaced by
     * rotation, by trimBitmapBorder and finally by the rectangular crop from saveCroppedArea.
     * maskedBitmap receives only the outline-masked crop, and the local of the same name in
     * cropInBackground does not touch it.
     */
    public static Bitmap croppedBitmap, maskedBitmap;
    public static Button resetButton, undoButton, redoButton, rotateButton;
    public static int viewWidth, viewHeight;
    /**
     * scaledWidth and scaledHeight are the outputs of computeScale. The float view sizes mirror
     * viewWidth and viewHeight once layout has run.
     */
    public static float scaledWidth, scaledHeight, viewWidthFloat, viewHeightFloat;
    /**
     * The 100f default never reaches a drag, because onCreate recomputes both offsets from the
     * seek bars' progress before it returns.
     */
    public static float horizontalOffset = 100f, verticalOffset = 0;
    public static Bitmap sourceBitmap = null;
    RelativeLayout mainLayout;
    int exifRotation, handleSize = 40;
    private ImageButton seekBarToggle;
    private Animation slideOutAnimation, slideInAnimation;
    private SomeView cropView;
    private SeekBar horizontalSeekBar, verticalSeekBar;
    /**
     * Pixels of offset per seek bar step away from the centre value 50. Progress 30 gives -(50 -
     * 30) * 4 = -80, and progress 75 gives 100.
     */
    private float seekScale = 4;
    private LinearLayout controlsLayout;
    /**
     * Tracks whether controlsLayout is shown, so the toggle button knows which way to animate.
     * hideControlsTask sets it to false when it hides the controls.
     */
    private boolean controlsVisible = true;
    private SharedPreferences preferences;
    private Dialog helpDialog;
    private RelativeLayout cropPathLayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending hideControlsTask would otherwise run after destruction and animate views of a
        // finished activity.
        hideHandler.removeCallbacks(hideControlsTask);
        // SomeView.bitmap is static, so it outlives the view; recycling and clearing it here frees
        // its pixels when the crop screen closes.
        if (SomeView.bitmap != null) {
            try {
                SomeView.bitmap.recycle();
                SomeView.bitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before setContentView, or the call throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.croped_activity);
        mainLayout = (RelativeLayout) findViewById(R.id.mainRelative);

        cropView = (SomeView) findViewById(R.id.customview);
        // Requests a collection before the large decodes that follow; the VM may ignore the
        // request.
        System.gc();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // The handle size is a twelfth of the longer screen side, e.g. max(1080 / 12, 1920 / 12) =
        // 160 on a 1080x1920 display.
        handleSize = Math.max(width / 12, height / 12);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Until some preference changes, such as the help dialog checkbox rewriting "dialog",
        // onSharedPreferenceChanged never runs and the seek bars keep their default thumbs.
        preferences.registerOnSharedPreferenceChangeListener(this);

        controlsLayout = (LinearLayout) findViewById(R.id.crop_seek);

        horizontalSeekBar = (SeekBar) findViewById(R.id.seekBar3);
        verticalSeekBar = (SeekBar) findViewById(R.id.seekBar4);
        seekBarToggle = (ImageButton) findViewById(R.id.show_seekbar);
        ImageButton cropOkButton = (ImageButton) findViewById(R.id.crop_ok);
        undoButton = (Button) findViewById(R.id.crop_undo);
        redoButton = (Button) findViewById(R.id.crop_redo);
        rotateButton = (Button) findViewById(R.id.crop_rotate);
        resetButton = (Button) findViewById(R.id.crop_reset);

        cropPathLayout = (RelativeLayout) findViewById(R.id.main_crop_path);

        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        // The decode and composition run here because the layout's measured size is only known
        // after layout. The listener removes itself on its first call, so later layout passes
        // keep croppedBitmap and any rotation of it.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The measured size of the root layout is both the canvas size of croppedBitmap
                // and the box that computeScale fits the image into.
                viewWidth = mainLayout.getMeasuredWidth();
                viewHeight = mainLayout.getMeasuredHeight();
                viewWidthFloat = viewWidth;
                viewHeightFloat = viewHeight;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;

                Bundle extras = getIntent().getExtras();
                float imageWidth = 0, imageHeight = 0;
                // An "isfrom" value of 1 means a file path in "path". Any other value reads
                // "imagePath" and decodes it with a fixed sample size of 4 plus EXIF rotation.
                if (extras.getInt("isfrom") == 1) {
                    sourcePath = extras.getString("path");
                    options = new BitmapFactory.Options();
                    // Reading the bounds first gives the full-resolution size without allocating
                    // pixels, so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(sourcePath, options);
                    imageWidth = options.outWidth;
                    imageHeight = options.outHeight;
                    options.inJustDecodeBounds = false;

                    // Only images whose longer side exceeds 3320 are downsampled, aiming for a
                    // longer side near 1000. A side of 4000 gives 4, and since 4000 / 4 = 1000 is
                    // not above 1000 there is no bump; 3500 gives 3 and then 4, because 3500 / 3
                    // is about 1167.
                    if ((Math.max(imageWidth, imageHeight) > 3320)) {
                        options.inSampleSize = (int) (Math.max(imageWidth, imageHeight) / 1000.0f);
                        if ((Math.max(imageWidth, imageHeight) / options.inSampleSize) > 1000.0f) {
                            options.inSampleSize++;
                        }
                    } else {
                        options.inSampleSize = 1;
                    }

                    // If the decode throws, sourceBitmap keeps its earlier value, while imageWidth
                    // and imageHeight still hold the header size.
                    try {
                        sourceBitmap = BitmapFactory.decodeFile(sourcePath, options);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Sample size 4 shrinks each side by four. The bounds pass below fills
                    // outWidth and outHeight but leaves this size unchanged.
                    options = new BitmapFactory.Options();
                    options.inSampleSize = 4;

                    cameraImagePath = getIntent().getStringExtra("imagePath");
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The rotation comes from the EXIF orientation of the file at cameraImagePath.
                    // The Uri passed in comes from an ACTION_PICK intent that carries no data.
                    exifRotation = getExifRotation(CroppingActivity.this, pickIntent.getData(), cameraImagePath);

                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cameraImagePath, options);
                    options.inJustDecodeBounds = false;

                    sourceBitmap = BitmapFactory.decodeFile(cameraImagePath, options);
                    if (sourceBitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(exifRotation);
                        try {
                            // Applies the EXIF rotation. For 90 or 270 degrees the width and
                            // height swap, which is why the sizes are read from the rotated bitmap
                            // after this.
                            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imageWidth = sourceBitmap.getWidth();
                        imageHeight = sourceBitmap.getHeight();
                    }
                }
                // If both sizes are still 0 because the camera-path decode failed, they compare
                // equal and take the square branch. The null check below then skips scaling.
                computeScale(imageWidth, imageHeight, viewWidth, viewHeight);
                if (sourceBitmap != null) {
                    sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) scaledWidth, (int) scaledHeight, true);
                }

                // The canvas starts fully transparent, so every pixel outside the centred image
                // has alpha 0; trimBitmapBorder and findCropBounds rely on that alpha to find the
                // image. Centring a 1080x540 image in 1080x1800 puts its top at (1800 - 540) / 2 =
                // 630.
                Bitmap result = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                Canvas imageCanvas = new Canvas(result);
                if (sourceBitmap != null) {
                    imageCanvas.drawBitmap(sourceBitmap, (imageCanvas.getWidth() - sourceBitmap.getWidth()) / 2, (imageCanvas.getHeight() - sourceBitmap.getHeight()) / 2, null);
                }
                croppedBitmap = result;
            }
        });

        setupHelpDialog();

        try {
            // The layout listener has not run yet, so croppedBitmap is non-null here only if it
            // was set before this onCreate.
            if (croppedBitmap != null) {
                controlsLayout.setVisibility(View.VISIBLE);
                disableActionButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                if (cropView != null) {
                    cropView.reset();
                }
                resetButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                // An undo makes a step available to redo, so the redo button is re-enabled before
                // the view undoes.
                redoButton.setAlpha(1f);
                redoButton.setClickable(true);
                if (cropView != null) {
                    cropView.undo();
                }
                undoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.options_selected_bg));
                if (cropView != null) {
                    cropView.redo();
                }
                redoButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the working image with its rotation by 90 degrees, and invalidate makes
                // cropView redraw.
                croppedBitmap = BitmapRotator.rotate(croppedBitmap, 90);
                cropView.invalidate();
            }
        });


        cropOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropView.invalidate();

                // Cropping scans and redraws whole bitmaps, so it runs off the main thread, and
                // onPostExecute then continues on the main thread.
                new AsyncTask() {
                    @Override
                    protected void onPostExecute(Object o) {
                        openMainAfterAd((String) o);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    protected void openMainAfterAd(String result) {
                        // MainActivity starts and this activity finishes only from the ad
                        // callback. The result string passed in from the task is not read.
                        InterstitialAds.show(CroppingActivity.this,
                                new InterstitialAds.AdCallback() {
                                    @Override
                                    public void onAdFinished() {
                                        Intent intent = new Intent(CroppingActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return cropInBackground((String[]) params);
                    }

                    // The order matters: getMaskedBitmap may first trim croppedBitmap,
                    // findCropBounds measures the mask in that same coordinate space, and
                    // saveCroppedArea cuts at those bounds. Any exception stops the chain, yet
                    // RESULT_OK is still set and the ad and MainActivity still follow. With empty
                    // bounds saveCroppedArea calls finish(), and onPostExecute still runs.
                    protected String cropInBackground(String... params) {
                        try {
                            // The 100-pixel blur spreads partial alpha beyond the outline, so the
                            // bounds found next include that margin, limited to where
                            // croppedBitmap is not transparent.
                            Bitmap maskedBitmap = getMaskedBitmap(100);
                            int[] bounds = findCropBounds(maskedBitmap);
                            saveCroppedArea(bounds);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setResult(RESULT_OK);
                        return null;
                    }

                }.execute(new String[0]);
            }
        });

        seekBarToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsVisible = !controlsVisible;
                if (controlsVisible) {
                    seekBarToggle.setImageResource(R.mipmap.seekbar_right);
                    // Posting to cropPathLayout runs the animation on a later pass of the UI loop,
                    // after this click returns.
                    cropPathLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            controlsLayout.setVisibility(View.VISIBLE);
                            controlsLayout.startAnimation(slideInAnimation);
                        }
                    });
                } else {
                    seekBarToggle.setImageResource(R.mipmap.seekbar_left);
                    cropPathLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            controlsLayout.startAnimation(slideOutAnimation);
                            controlsLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        });
        // Maps progress to horizontalOffset with the 50-centred formula and redraws cropView. The
        // same mapping is repeated for the vertical bar and once more at the end of onCreate.
        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 50) {
                    horizontalOffset = -(50 - progress) * seekScale;
                } else if (progress > 50) {
                    horizontalOffset = (progress - 50) * seekScale;
                } else {
                    horizontalOffset = 0;
                }
                if (cropView != null) {
                    cropView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 50) {
                    verticalOffset = -(50 - progress) * seekScale;
                } else if (progress > 50) {
                    verticalOffset = (progress - 50) * seekScale;
                } else {
                    verticalOffset = 0;
                }
                if (cropView != null) {
                    cropView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });
        // Syncs both offsets with the seek bars' current progress before any drag; progress 50
        // gives 0.
        int progress = horizontalSeekBar.getProgress();
        if (progress < 50) {
            horizontalOffset = -(50 - progress) * seekScale;
        } else if (progress > 50) {
            horizontalOffset = (progress - 50) * seekScale;
        } else {
            horizontalOffset = 0;
        }
        progress = verticalSeekBar.getProgress();
        if (progress < 50) {
            verticalOffset = -(50 - progress) * seekScale;
        } else if (progress > 50) {
            verticalOffset = (progress - 50) * seekScale;
        } else {
            verticalOffset = 0;
        }

        if (cropView != null) {
            cropView.reset();
        }

    }

    public int getExifRotation(Context context, Uri uri, String path) {
        try {
            // Any exception in this block, whether from notifyChange or from reading the EXIF
            // data, makes the method return 0.
            context.getContentResolver().notifyChange(uri, null);
            File file = new File(path);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the four plain rotations are mapped. Flipped or transposed orientations and
            // unknown values give 0 degrees.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Fits the image to the view by its longer side and keeps the aspect ratio, then shrinks it
     * to the other view side if it still overflows. For example, 2000x1000 on a 1080x1800 view
     * gives 1080x540, 1000x2000 gives 900x1800, and 900x1200 gives 1080x1440. A square image
     * uses the smaller view side for both dimensions. Results go into static fields, not a return
     * value.
     */
    public static void computeScale(float imageWidth, float imageHeight,
                                    int viewWidth, int viewHeight) {
        // When both sizes are 0 the ratio is NaN; the square branch then sets both sides without
        // using it, and both overflow tests come out false.
        float aspectRatio = imageWidth / imageHeight;
        if (imageWidth > imageHeight) {
            scaledWidth = viewWidth;
            scaledHeight = scaledWidth / aspectRatio;
        } else if (imageWidth < imageHeight) {
            scaledHeight = viewHeight;
            scaledWidth = scaledHeight * aspectRatio;
        } else {
            scaledWidth = scaledHeight = Math.min(viewWidth, viewHeight);
        }
        if (scaledWidth > viewWidth) {
            scaledWidth = viewWidth;
            scaledHeight = scaledWidth / aspectRatio;
        }
        if (scaledHeight > viewHeight) {
            scaledHeight = viewHeight;
            scaledWidth = scaledHeight * aspectRatio;
        }
    }

    private void setupHelpDialog() {
        // The dialog is built on every onCreate but shown only while the preference "dialog" is
        // true, which is its default.
        helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.my_tosat_help);
        if (helpDialog.getWindow() != null) {
            helpDialog.getWindow().getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
            helpDialog.getWindow().setGravity(Gravity.CENTER);
            helpDialog.getWindow().setBackgroundDrawableResource(R.color.White);
        }

        // The back key dismisses the dialog but a touch outside it does not; the OK button is the
        // other way out.
        helpDialog.setCancelable(true);
        helpDialog.setCanceledOnTouchOutside(false);

        ImageView iconFrame = (ImageView) helpDialog.findViewById(R.id.image_dailog);

        Bitmap bm = BitmapFactory.decodeResource(
                getResources(), R.drawable.help2);

        iconFrame.setImageBitmap(bm);

        final CheckBox boxDialog = (CheckBox) helpDialog.findViewById(R.id.check);
        Button ok = (Button) helpDialog.findViewById(R.id.ok_close);
        boxDialog.setButtonDrawable(R.mipmap.c1);

        if (preferences.getBoolean("dialog", true)) {
            helpDialog.show();

        }
        // Checking the box stores false so later launches skip the dialog, and unchecking stores
        // true again. Each change of the value also reaches onSharedPreferenceChanged through the
        // registered listener.
        boxDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("dialog", false);
                    editor.apply();
                    boxDialog.setButtonDrawable(R.mipmap.c2);

                } else {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("dialog", true);
                    editor.apply();
                    boxDialog.setButtonDrawable(R.mipmap.c1);
                }

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.cancel();
            }
        });
    }

    /**
     * Cuts croppedBitmap to the inclusive bounds from findCropBounds and writes two results.
     * maskedBitmap gets the region clipped to the outline with a 1-pixel blur edge, and
     * croppedBitmap gets the same rectangle without the mask.
     */
    private void saveCroppedArea(int[] optimumBounds) {
        int left = 0, top = 0, right, bottom, width, height;
        Bitmap bitmap = null;

        // When the bounds are empty this calls finish() and returns.
        if (optimumBounds.length == 0) {
            finish();
            return;
        }
        left = optimumBounds[0];
        top = optimumBounds[1];
        right = optimumBounds[2];
        bottom = optimumBounds[3];

        // The bounds' maximum values are inclusive.
        width = right - left + 1;
        height = bottom - top + 1;

        // For bounds {10, 20, 109, 219} the width is 109 - 10 + 1 = 100 and the height is 200.
        maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedBitmap);
        Paint pt = new Paint();
        pt.setAntiAlias(true);
        // A 1-pixel blur only softens the edge of the outline, unlike the 100-pixel blur used to
        // find the bounds.
        pt.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

        Path curPath = new Path();

        // The shift changes the shared SomeView.points in place, so after this call the points are
        // relative to the crop rectangle rather than to croppedBitmap.
        int pointCount = SomeView.points.size();

        // shift the path points so they are relative to the crop bounds
        for (int i = 0; i < pointCount; i++) {
            Point p = SomeView.points.get(i);
            p.x = p.x - left;
            p.y = p.y - top;


        }
        if (SomeView.points.size() > 0) {
            for (int a = 0; a < SomeView.points.size(); a++) {

                if (a == 0) {
                    curPath.moveTo(SomeView.points.get(0).x, SomeView.points.get(0).y);
                } else
                    curPath.lineTo(SomeView.points.get(a).x, SomeView.points.get(a).y);
            }
            curPath.close();
        } else {
            curPath.moveTo(0, 0);
            curPath.lineTo(canvas.getWidth(), 0);
            curPath.lineTo(canvas.getWidth(), canvas.getHeight());
            curPath.lineTo(0, canvas.getHeight());
            curPath.close();
        }

        canvas.drawPath(curPath, pt);
        // SRC_IN keeps the image only where the path was drawn and takes its alpha from the mask.
        // Drawing at -left, -top aligns the bounds corner of croppedBitmap with this canvas
        // origin.
        pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(croppedBitmap, -left, -top, pt);
        // If this allocation fails, croppedBitmap keeps its uncropped value while maskedBitmap is
        // already set.
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cropCanvas = new Canvas(bitmap);
            cropCanvas.drawBitmap(croppedBitmap, -left, -top, null);

            croppedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {minX, minY, maxX, maxY}, inclusive, over every pixel with non-zero alpha. It reads
     * each pixel, which is about 1.9 million getPixel calls on a 1080x1800 bitmap.
     */
    private int[] findCropBounds(Bitmap bitmap) {
        int minX = bitmap.getWidth(), minY = bitmap.getHeight(), maxX = 0, maxY = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (Color.alpha(bitmap.getPixel(i, j)) != 0) {
                    if (i < minX) minX = i;
                    if (j < minY) minY = j;
                    if (i > maxX) maxX = i;
                    if (j > maxY) maxY = j;
                }
            }
        }

        // The result is empty when nothing is opaque, since minX stays at the width, above maxX 0.
        // It is also empty when the opaque area is a single column or row: pixels only at x = 5
        // give minX = maxX = 5.
        if ((maxX <= minX) || (maxY <= minY)) return new int[0];

        return new int[]{minX, minY, maxX, maxY};
    }

    /**
     * Draws the outline from SomeView.points, blurred by blurRadius, onto a transparent bitmap the
     * size of croppedBitmap, and keeps croppedBitmap's pixels only inside it. The alpha of the
     * result is what findCropBounds measures.
     */
    protected Bitmap getMaskedBitmap(int blurRadius) {

        // Without an outline the mask below covers the whole canvas, so the transparent margins
        // are cut away first and the mask then spans the image itself.
        if (SomeView.points.size() == 0) {
            trimBitmapBorder();
        }

        Bitmap curMaskedBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), croppedBitmap.getConfig());
        Canvas canvas = new Canvas(curMaskedBitmap);
        Paint pt = new Paint();

        pt.setAntiAlias(true);
        pt.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        Path curPath = new Path();

        if (SomeView.points.size() > 0) {
            for (int a = 0; a < SomeView.points.size(); a++) {

                if (a == 0) {
                    curPath.moveTo(SomeView.points.get(0).x, SomeView.points.get(0).y);
                } else
                    curPath.lineTo(SomeView.points.get(a).x, SomeView.points.get(a).y);
            }
            curPath.close();
        } else {
            curPath.moveTo(0, 0);
            curPath.lineTo(canvas.getWidth(), 0);
            curPath.lineTo(canvas.getWidth(), canvas.getHeight());
            curPath.lineTo(0, canvas.getHeight());
            curPath.close();
        }

        canvas.drawPath(curPath, pt);
        pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(croppedBitmap, 0, 0, pt);

        return curMaskedBitmap;
    }

    // Scans the top row and then the first opaque column to find the opaque area and crops to it
    private void trimBitmapBorder() {

        int width = croppedBitmap.getWidth(), height = croppedBitmap.getHeight();
        int bitmapWidth = croppedBitmap.getWidth(), bitmapHeight = croppedBitmap.getHeight();
        int startPixel = 0, topPixel = 0, endPixel;
        boolean seekBitmap = false;

        // Walks row 0: startPixel is the first opaque x, and width becomes the first transparent x
        // after it, or the last index. If row 0 is all transparent, startPixel stays 0 and width
        // stays the full width.
        for (int i = 0; i < bitmapWidth; i++) {
            int tempPixel = croppedBitmap.getPixel(i, 0);
            if (!seekBitmap) {
                if ((Color.alpha(tempPixel)) != 0) {
                    startPixel = i;
                    seekBitmap = true;
                }
            } else {
                if (Color.alpha(tempPixel) == 0 || i == bitmapWidth - 1) {
                    width = i;
                    break;
                }
            }
        }
        endPixel = width;

        boolean seekColumn = false;

        // Walks column startPixel the same way to get topPixel and the bottom. For a 1080x540
        // image centred in 1080x1800, row 0 is empty, so column 0 is opaque from 630 to 1169,
        // giving topPixel 630, height 1170 and a 1080x540 result.
        for (int i = 0; i < bitmapHeight; i++) {
            int tempPixel = croppedBitmap.getPixel(startPixel, i);
            if (!seekColumn) {
                if ((Color.alpha(tempPixel)) != 0) {
                    topPixel = i;
                    seekColumn = true;
                }
            } else {
                if (Color.alpha(tempPixel) == 0 || i == bitmapHeight - 1) {
                    height = i;
                    break;
                }
            }
        }

        // Leaves croppedBitmap unchanged when either scan found no extent.
        if ((endPixel <= startPixel) || (height <= topPixel))
            return;

        Bitmap result = Bitmap.createBitmap((endPixel - startPixel), (height - topPixel), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();

        // Translating by the start corner puts that pixel at the result's origin, and the right
        // and bottom ends are exclusive.
        matrix.setTranslate(-startPixel, -topPixel);
        canvas.drawBitmap(croppedBitmap, matrix, null);

        croppedBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
    }


    /**
     * Dims and disables reset, undo and redo, and hides the controls 3000 ms later through
     * hideHandler. onDestroy cancels the hide if it is still pending.
     */
    private void disableActionButtons() {
        resetButton.setAlpha(0.5f);
        resetButton.setClickable(false);
        undoButton.setAlpha(0.2f);
        undoButton.setClickable(false);
        redoButton.setAlpha(0.2f);
        redoButton.setClickable(false);
        resetButton.setAlpha(0.2f);
        resetButton.setClickable(false);
        hideHandler.postDelayed(hideControlsTask, 3000);
        seekBarToggle.setImageResource(R.mipmap.seekbar_right);
    }


    String sourcePath = "";
    String cameraImagePath = "";

    /**
     * Slides the controls out and records them as hidden, so the toggle's next click shows them
     * again.
     */
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlsLayout.startAnimation(slideOutAnimation);
            controlsLayout.setVisibility(View.INVISIBLE);
            controlsVisible = false;
            seekBarToggle.setImageResource(R.mipmap.seekbar_left);
        }
    };
    /**
     * Created with the activity on the main thread, so hideControlsTask runs on the UI thread.
     */
    Handler hideHandler = new Handler();

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        horizontalSeekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Pressing or dragging shows the oval_clicked thumb, and release restores
                    // oval_shape.
                    case MotionEvent.ACTION_UP:
                        try {
                            horizontalSeekBar.setThumb(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_shape));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        try {
                            horizontalSeekBar.setThumb(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_clicked));
                            // Pressing the horizontal bar also re-enables the reset button; the
                            // vertical bar's listener does not.
                            resetButton.setAlpha(1f);
                            resetButton.setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        try {
                            horizontalSeekBar.setThumb(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_clicked));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                return false;
            }
        });

        verticalSeekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        try {
                            verticalSeekBar.setThumb(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_shape));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        try {
                            verticalSeekBar.setThumb(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_clicked));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        try {
                            verticalSeekBar.setThumb(ContextCompat.getDrawable(getApplicationContext(), R.drawable.oval_clicked));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                return false;
            }
        });
    }

}
