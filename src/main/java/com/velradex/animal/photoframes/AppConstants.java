package com.velradex.animal.photoframes;

import android.graphics.Bitmap;

/**
 * Values shared between the screens: the app folder under external storage and the paths and
 * images handed from one screen to the next.
 */
public class AppConstants {

    // The app folder under external storage.
    public static String appFolder = "AnimalPhotoFrames";

    // The saved cut-out picked in Crop_Activity, read by MainActivity.
    public static String croppedImagePath;
    // The GIF MainActivity last built.
    public static String gifPath;
    // The intent extra key SettingsActivity hands to SecondActivity.
    public static String extraKey = "key";
    // The collage image that Share_Image_Activity sets as the wallpaper.
    public static Bitmap previewBitmap;
}
