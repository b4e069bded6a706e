/*
 * Drives Android runtime permission requests for camera and external storage, keeping all state in
 * static fields. initialize batches the missing permissions into one system request under code 34
 * and records their order in pendingPermissions. requestStorage asks for storage alone under code
 * 33, first showing an explanation dialog when a rationale is due. The activity must pass its
 * permission result to onRequestPermissionsResult, which maps code 34 answers back through
 * pendingPermissions and code 33 answers through requestType; a code 34 result that arrives before
 * initialize has run finds pendingPermissions null.
 */
package com.velradex.animal.photoframes.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PermissionHelper {
    /**
     * Default name used until initialize replaces it; the two messages below are built from it
     * when the class loads and are rebuilt by updateMessages.
     */
    private static String appName = "Funny Photo Editor";
    private static String storageMessage = "To Use Your Photos in this App, allow " + appName + " to Access Storage";
    /**
     * Set from the SDK level by initialize and requestStorage; until one of them runs,
     * needsStoragePermission returns false.
     */
    private static boolean needsRuntimePermissions = false;
    private static String cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";
    /**
     * Remembers which kind of single-permission request is in flight, so the code 33 branch of
     * onRequestPermissionsResult can pick the callback and messages; requestStorage sets it to 1.
     */
    private static int requestType;

    /**
     * Opens this app's details screen in system settings through a package: URI, then toasts where
     * to go next; a null activity does nothing.
     */
    private static void openAppSettings(Activity context) {

        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            Toast.makeText(context, "Click on Permissions", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers the settings screen after a denial the system will no longer prompt for; OK opens it,
     * and Cancel, having no listener, only closes the dialog.
     */
    private static void showSettingsDialog(final Activity context, String message) {

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(appName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        openAppSettings(context);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * context must be an Activity, because the cast throws otherwise. Any requestType other than
     * 0, 1 or 2 falls back to read storage with an empty "not now" message.
     */
    private static void showPermissionDialog(final Context context, int requestType, String dialogText) {
        String message = "";
        final Activity ctx = (Activity) context;
        final String permission;

        // Codes map 1 to read storage, 0 to write storage and 2 to camera; message is the toast
        // shown if the user picks Not Now.
        if (requestType == 1) {
            permission = READ_EXTERNAL_STORAGE;
            message = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
        } else if (requestType == 0) {
            permission = WRITE_EXTERNAL_STORAGE;
            message = "Sorry.. images can not be stored, please allow storage permission in app settings";
        } else if (requestType == 2) {
            permission = CAMERA;
            message = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
        } else
            permission = READ_EXTERNAL_STORAGE;


        // This is true when the permission was denied before without being blocked for good, so
        // the custom explanation dialog comes first; otherwise, as on a first ask, the system
        // prompt is requested at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, permission)) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            LinearLayout secondLayout = new LinearLayout(ctx);
            secondLayout.setOrientation(LinearLayout.VERTICAL);
            secondLayout.setBackgroundColor(Color.WHITE);
            secondLayout.setPadding(20, 20, 20, 20);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, 20, 0, 10);
            TextView msgTxtView = new TextView(ctx);
            msgTxtView.setLayoutParams(textParams);
            msgTxtView.setTextColor(Color.BLACK);
            msgTxtView.setGravity(Gravity.CENTER);

            secondLayout.addView(msgTxtView);

            LinearLayout buttonsLayout = new LinearLayout(ctx);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLayout.setBackgroundColor(Color.WHITE);
            // With a weight sum of 2 and each button given zero width and weight 1, Not Now and
            // Continue each take half the row.
            buttonsLayout.setWeightSum(2f);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParams.setMargins(0, 30, 0, 30);
            buttonsLayout.setLayoutParams(btnParams);

            TextView cancelTxt = new TextView(ctx);
            cancelTxt.setText("Not Now");
            cancelTxt.setTextSize(20);

            LinearLayout.LayoutParams cancelTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            cancelTxt.setLayoutParams(cancelTxtParams);
            cancelTxt.setTextColor(Color.parseColor("#009688"));
            cancelTxt.setGravity(Gravity.CENTER);
            cancelTxt.setTypeface(Typeface.DEFAULT_BOLD);
            buttonsLayout.addView(cancelTxt);

            TextView okTxt = new TextView(ctx);
            okTxt.setText("Continue");
            okTxt.setTextSize(20);
            okTxt.setTypeface(Typeface.DEFAULT_BOLD);
            okTxt.setGravity(Gravity.CENTER);
            okTxt.setTextColor(Color.parseColor("#009688"));
            LinearLayout.LayoutParams okTxtParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            okTxt.setLayoutParams(okTxtParams);

            buttonsLayout.addView(okTxt);
            secondLayout.addView(buttonsLayout);
            dialog.setContentView(secondLayout);

            msgTxtView.setText(dialogText);
            final String notNowMessage = message;
            cancelTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Toast.makeText(ctx, notNowMessage, Toast.LENGTH_SHORT).show();
                }
            });

            okTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The finally block posts the request even if dismiss throws, and the 100 ms
                    // delay runs it on this thread's looper after the dismiss is handled. Code 33
                    // sends the answer to the single-request branch of onRequestPermissionsResult.
                    try {
                        dialog.dismiss();

                    } finally {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityCompat.requestPermissions(ctx, new String[]{permission}, 33);
                            }
                        }, 100);
                    }
                }
            });

            dialog.show();
        } else
            ActivityCompat.requestPermissions(ctx, new String[]{permission}, 33);
    }


    /**
     * Call early from the activity with the display name; on first run, or where a rationale is
     * due, the missing permissions are requested together.
     */
    public static void initialize(Activity ctx, String appName) {
        PermissionHelper.appName = appName;
        PermissionHelper.updateMessages();

        // Runtime permissions exist from API 23 (M); below that nothing is checked or requested
        // and pendingPermissions stays empty.
        needsRuntimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Rebuilt on every call; the order of the adds fixes the index that
        // onRequestPermissionsResult uses against grantResults.
        pendingPermissions = new ArrayList<>();
        if (needsRuntimePermissions) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
            // Defaults to true and is written false at the end, so only the first call on an
            // install asks regardless of earlier denials.
            boolean isFirstTime = sharedPref.getBoolean("first_time", true);

            //Check to see if need to request permission
            boolean needRequest = false;
            if (ActivityCompat.checkSelfPermission(ctx, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // After the first run, the camera is asked for again only while a rationale is
                // due; a permission blocked with never ask again is left alone.
                if (isFirstTime || (!isFirstTime && ActivityCompat.shouldShowRequestPermissionRationale(ctx, CAMERA)))
                    needRequest = true;

                if (needRequest)
                    pendingPermissions.add(PermissionType.CAMERA);

            }
            needRequest = false;
            // Missing read or missing write adds one READ entry, which requestPermissions turns
            // into read storage alone. Example: a first launch with nothing granted gives [CAMERA,
            // READ], so one prompt asks for camera, then read storage, under code 34.
            if (ActivityCompat.checkSelfPermission(ctx, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ctx, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (isFirstTime || (!isFirstTime && (ActivityCompat.shouldShowRequestPermissionRationale(ctx, READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(ctx, WRITE_EXTERNAL_STORAGE))))
                    needRequest = true;

                if (needRequest)
                    pendingPermissions.add(PermissionType.READ);

            }

            if (pendingPermissions.size() > 0)
                requestPermissions(ctx, pendingPermissions);

            if (isFirstTime) {
                sharedPref.edit().putBoolean("first_time", false).apply();
            }

        }
    }

    /**
     * Converts types to permission names index by index, so permissions[i] matches
     * pendingPermission.get(i); code 34 sets this batched request apart from the single code 33
     * one.
     */
    private static void requestPermissions(Activity ctx, ArrayList<PermissionType> pendingPermission) {
        if (pendingPermission.size() > 0) {
            String[] permissions = new String[pendingPermission.size()];

            for (int i = 0; i < permissions.length; i++) {
                PermissionType item = pendingPermission.get(i);
                if (item == PermissionType.READ)
                    permissions[i] = READ_EXTERNAL_STORAGE;
                else if (item == PermissionType.WRITE)
                    permissions[i] = WRITE_EXTERNAL_STORAGE;
                else if (item == PermissionType.CAMERA)
                    permissions[i] = CAMERA;
            }

            ActivityCompat.requestPermissions(ctx, permissions, 34);
        }
    }

    private static ArrayList<PermissionType> pendingPermissions;

    /**
     * Rebuilds both prompts so they carry the name given to initialize instead of the default
     * captured at class load.
     */
    private static void updateMessages() {
        storageMessage = "To Store/Get Photos from your device, allow " + appName + " to Access photos";
        cameraMessage = "To Capture Photos using your device Camera, allow " + appName + " to Capture photos";

    }


    /**
     * True only on API 23 and up when read or write storage is not granted; false before
     * initialize or requestStorage has set the SDK flag.
     */
    public static boolean needsStoragePermission(Activity ctx) {
        return (needsRuntimePermissions && (ActivityCompat.checkSelfPermission(ctx, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || (ActivityCompat.checkSelfPermission(ctx, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)));
    }

    /**
     * Works without initialize, since it sets the SDK flag itself. If storage is already granted
     * or the device is below M, callback runs at once; otherwise callback is not called, and the
     * outcome arrives later through onAllGranted.
     */
    public static void requestStorage(Activity ctx, SimpleCallback callback) {
        needsRuntimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (needsRuntimePermissions && (ActivityCompat.checkSelfPermission(ctx, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || (ActivityCompat.checkSelfPermission(ctx, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {
            requestType = 1;
            showPermissionDialog(ctx, requestType, storageMessage);
        } else
            callback.onComplete();

    }

    /**
     * Returns true when the code is one of this class's, 33 or 34, so the caller can handle other
     * codes; an empty grantResults, as from an interrupted request, returns false with no
     * callback.
     */
    public static boolean onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (grantResults.length == 0)
            return false;
        String dialogMessage = null;
        if (requestCode == 34) {
            ArrayList<PermissionType> permissionsResult = new ArrayList<>();
            // Each result is paired by index with pendingPermissions. Example: pending [CAMERA,
            // READ] with results [denied, granted] gives [READ].
            for (int i = 0; i < permissions.length; i++) {
                final PermissionType type = pendingPermissions.get(i);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionsResult.add(type);
                }
            }
            // Called once, with every granted type.
            callback.onPermissionsResult(permissionsResult);

            return true;
        } else if (requestCode == 33) {   //Deny or allowed
            // A code 33 request holds one permission, so only the first result is read; a
            // requestType outside 0 to 2 gets no callback.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //Request allowed
                if (requestType == 1 || requestType == 0) {
                    callback.onAllGranted();
                } else if (requestType == 2) {
                    callback.onCameraGranted();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(ctx, permissions[0])) {//permission denied without 'never ask again'
                    switch (requestType) {
                        case 0:
                            dialogMessage = "Sorry.. images can not be stored, please allow storage permission in app settings";
                            break;
                        case 1:
                            dialogMessage = "Sorry.. images cannot be retrieved, please allow storage permission in app settings, to see images";
                            break;
                        case 2:
                            dialogMessage = "Sorry.. Camera can not be Accessed, please allow Camera permission in app settings";
                            break;
                    }
                    // Stays null, and no toast shows, for a requestType outside 0 to 2.
                    if (dialogMessage != null)
                        Toast.makeText(ctx, dialogMessage, Toast.LENGTH_LONG).show();
                } else {
                    // No rationale is due after this denial, as after never ask again, so the
                    // system will not prompt again and the settings dialog is offered instead.
                    switch (requestType) {
                        case 0:
                            showSettingsDialog(ctx, "You need to allow Access to Storage for Store images");
                            break;
                        case 1:
                            showSettingsDialog(ctx, "You need to allow Access to Storage to use your images in this App");
                            break;
                        case 2:
                            showSettingsDialog(ctx, "You need to allow Access to Camera to capture images in this App ");
                            break;
                    }
                }
            }
            return true;
        } else
            return false;
    }


    /**
     * Run only when storage is already available at the time requestStorage is called.
     */
    public interface SimpleCallback {

        void onComplete();
    }

    /**
     * onPermissionsResult receives the granted subset of a code 34 batch; onAllGranted and
     * onCameraGranted answer a granted code 33 request.
     */
    public interface PermissionCallback {
        void onPermissionsResult(ArrayList<PermissionType> result);

        void onAllGranted();

        void onCameraGranted();
    }

    /**
     * requestPermissions maps all three, but initialize queues only CAMERA and READ.
     */
    public enum PermissionType {
        READ, WRITE, CAMERA
    }
}
