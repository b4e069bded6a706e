/*
 * Lets the user choose a photo from the device gallery or take one with the camera, then opens
 * CroppingActivity with the resulting file path. Each button tap records its action in
 * pendingAction and plays the shared scale animation. When that ends, storage permission is
 * requested, and the grant callback starts pickImage or launchCamera for result with request code
 * 1 or 2. If the grant arrives through onRequestPermissionsResult instead, pendingPermissionAction
 * picks which one to resume. onActivityResult resolves a gallery URI to a path on a background
 * task, or finds the camera's temp.jpg, before starting the crop screen.
 */
package com.velradex.animal.photoframes.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velradex.animal.photoframes.AppConstants;
import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends Activity{

    private ImageButton galleryButton, cameraButton;
    private Animation scaleAnimation;
    private Animation slideLeftAnimation;

    private Uri selectedUri;
    private Dialog progressDialog;
    private LinearLayout cameraLayout;
    /**
     * 1 for a gallery pick and 2 for a camera shot; it is forwarded to CroppingActivity as the
     * isfrom extra.
     */
    private int pickSource;
    /**
     * Written by the background lookup and read by startCropping, which runs on the UI thread
     * after that lookup returns.
     */
    private String selectedPath;

    /**
     * Both are read once in onCreate; launchCamera does nothing when both are false.
     */
    boolean hasFrontCamera;
    boolean hasCamera;

    // which button started the scale animation
    private int pendingAction;
    // which action to resume once permissions are granted
    private int pendingPermissionAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {       //method to perform on Create
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creatins_activity);

        galleryButton = findViewById(R.id.images);
        cameraButton = findViewById(R.id.images1);
        cameraLayout = findViewById(R.id.cameralay);
        LinearLayout galleryLayout = findViewById(R.id.gallerylay);

        PackageManager pm = this.getApplicationContext().getPackageManager();
        hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        slideLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left1);    //Left Slide Animation

        Animation topAnimation = AnimationUtils.loadAnimation(this, R.anim.anim);

        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        galleryLayout.setVisibility(View.VISIBLE);
        // The gallery row animates in first; the camera row is made visible and slid in only when
        // this animation ends, through the listener below.
        galleryLayout.startAnimation(topAnimation);

        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cameraLayout.setVisibility(View.VISIBLE);
                cameraLayout.startAnimation(slideLeftAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // pendingAction was set by whichever button started the shared animation. A second
                // tap before the animation ends overwrites it, so only the last tapped action
                // runs.
                switch (pendingAction) {
                    case 6:
                        pendingPermissionAction = 1; // 1 = gallery pick
                        // pendingPermissionAction is set before the request so that
                        // onRequestPermissionsResult can resume the same action if the grant
                        // arrives there.
                        PermissionHelper.requestStorage(GalleryActivity.this, new PermissionHelper.SimpleCallback() {
                            @Override
                            public void onComplete() {
                                pickImage();
                            }
                        });
                        break;
                    case 7:
                        pendingPermissionAction = 2; // 2 = camera
                        PermissionHelper.requestStorage(GalleryActivity.this, new PermissionHelper.SimpleCallback() {
                            @Override
                            public void onComplete() {
                                launchCamera();
                            }
                        });
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 6 selects the gallery branch and 7 the camera branch in the animation listener
                // above.
                pendingAction = 6;
                galleryButton.startAnimation(scaleAnimation);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 7;
                cameraButton.startAnimation(scaleAnimation);
            }
        });
    }

    private void launchCamera() {
        // Requires either a front or a rear camera feature; with neither, the tap has no visible
        // effect.
        if (hasFrontCamera || hasCamera) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The photo is written to a fixed temp.jpg in the app folder, so each capture
                // replaces the last one; case 2 of onActivityResult looks for that same name.
                File direct = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/");
                direct.mkdirs();
                File newfile = new File(direct, "temp.jpg");
                // On API 23 and up, the file is exposed through FileProvider using the authority
                // string in R.string.provider; older releases get a plain file URI.
                Uri photoURI = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(this, this.getString(R.string.provider), newfile) : Uri.fromFile(newfile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Request code 2 routes the capture to case 2 of onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    private void pickImage() {
        // Request code 1 routes the chosen image to case 1 of onActivityResult.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {       //Method to perform action on activity result and data
        // Cancelled or failed results are ignored, so nothing opens and no dialog is shown.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {                  //case each request code
                case 1:
                    pickSource = 1;
                    // The URI-to-path lookup queries the content resolver, so it runs off the UI
                    // thread behind a full-screen, non-cancelable progress dialog. startCropping
                    // dismisses that dialog after it starts the crop screen.
                    new AsyncTask() {
                        protected void onPreExecute() {
                            // UI THREAD
                            progressDialog = new Dialog(GalleryActivity.this);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            View layout = inflater.inflate(R.layout.custom_progressbar, null);
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            progressDialog.setContentView(layout);
                            // MAKE IT CUSTOMIZED //
                            if (null != progressDialog.getWindow()) {
                                progressDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                                progressDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                progressDialog.getWindow().
                                        setGravity(Gravity.CENTER);
                                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            }
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            ((TextView) progressDialog.findViewById(R.id.textView1)).setTypeface(null, Typeface.BOLD);
                            progressDialog.show();

                        }

                        @Override
                        protected Object doInBackground(Object[] objects) {
                            // BACKGROUND THREAD
                            return loadSelectedPath((String[]) objects);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            // UI THREAD
                            startCropping((String) o);
                        }

                        protected String loadSelectedPath(String... params) {
                            // data is the final Intent from onActivityResult, captured by this
                            // anonymous task.
                            selectedUri = data.getData();                           //collect uri of image from data
                            // Asks MediaStore for the DATA column, the file-system path behind the
                            // content URI.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                            if (cursor != null) {
                                // Takes the first row only; an empty cursor or a URI without a
                                // DATA column (index -1) gives no path.
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);                //get column index
                                selectedPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                                cursor.close();
                            }

                            // The return value is null; the path reaches startCropping through the
                            // selectedPath field set above.
                            return null;
                        }

                        protected void startCropping(String path) {
                            Intent croppingIntent = new Intent(getApplicationContext(), CroppingActivity.class);
                            // Gallery picks carry the path under "path", while camera shots below
                            // use "imagePath"; both also carry isfrom.
                            croppingIntent.putExtra("path", selectedPath);
                            croppingIntent.putExtra("isfrom", pickSource);
                            startActivity(croppingIntent);
                            progressDialog.dismiss();

                        }


                    }.execute(new String[0]);

                    break;
                case 2:
                    pickSource = 2;
                    File direct = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/");
                    // Scans the app folder for temp.jpg, the file launchCamera asked the camera
                    // app to write.
                    File[] files = direct.listFiles();
                    // listFiles returns null when the folder is missing or unreadable.
                    for (File file : files != null ? files : new File[0]) {
                        if (file.getName().equals("temp.jpg")) {
                            // direct is reused as the result. If no temp.jpg is listed, it stays
                            // the folder itself, and the folder's path is what gets sent.
                            direct = file;
                            break;
                        }
                    }
                    // No background task is used here, since only a directory listing is needed.
                    Intent croppingIntent = new Intent(getApplicationContext(), CroppingActivity.class);  //create object for activity
                    croppingIntent.putExtra("imagePath", direct.getAbsolutePath());
                    croppingIntent.putExtra("isfrom", pickSource);
                    startActivity(croppingIntent);

                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only onAllGranted resumes work; partial grants and camera-only grants do nothing on this
        // screen.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsResult(ArrayList<PermissionHelper.PermissionType> granted) {
            }

            @Override
            public void onAllGranted() {
                // resume the action that needed permission
                if (pendingPermissionAction == 1) {
                    pickImage();
                } else {
                    launchCamera();
                }
            }

            @Override
            public void onCameraGranted() {
            }
        });
    }
}
