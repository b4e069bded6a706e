/*
 * Shows an exit screen with six app tiles, a rate button that opens the app's store page and an
 * exit button that closes the activity. Tile data comes from a JSON file on external storage,
 * parsed into ExitAd objects. When the file is missing or yields no entries, the first six
 * built-in names and links are used instead. After the first fill, a handler polls every two
 * seconds until LauncherActivity.isAdReady() is true, then rereads the file and refreshes the
 * tiles from the same list. onDestroy clears the handler's pending posts.
 */
package com.velradex.animal.photoframes.exitpage_new;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.activity.LauncherActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {
    private ArrayList<ExitAd> exitAds;
    String cachedJson;

    /**
     * Built-in fallback store links, paired by index with appNames; only indexes 0 to 5 are used,
     * one per tile.
     */
    public static String[] storeUrls = {
            "market://details?id=com.example.funny_photo_editor",
            "market://details?id=com.example.romantic.photo.frames",
            "market://details?id=com.example.waterfall.photoframes",
            "market://details?id=com.example.photoframes.text.collage",
            "market://details?id=com.example.gif.maker.editor",
            "market://details?id=com.example.aquarium.live.wallpaper.free",
            "market://details?id=com.example.love_photo_frames_hd",
            "market://details?id=com.example.waterfall.photoframes2",
            "market://details?id=com.example.pic.frames.collage"};


    public static String[] appNames = {
            "Funny Photo Editor",
            "Romantic Love Photo Frames",
            "Waterfall Photo Frames",
            "Photo Editor All",
            "Gif Maker",
            "Aquarium Live Wallpaper",
            "Love Photo Frames HD",
            "Waterfall Photo Frames 2",
            "Pic Frames Collage"};

    /**
     * JSON field names read from each entry of the "exit_ads" array.
     */
    String keyAppName = "app_name";
    String keyPlayStoreLink = "app_play_store_link";
    String keyIconLink = "app_icon_link";
    String keyVersionNumber = "version_number";
    String keyLocalPath = "local_path_for_app_icon";

    /**
     * Ads file in a hidden folder at the root of external storage; readAdsFile returns an empty
     * string when it is absent.
     */
    String adsFilePath = Environment.getExternalStorageDirectory()+"/.AppVendor/scripts/vs_exitAds.txt";
    /**
     * Created with the activity on the main thread, so its posts run there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);
        // One animation instance is started on all six images, so they blink together.
        Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
        blinkAnimation.setDuration(1700);
        Button rateUs = (Button) findViewById(R.id.rateus);
        Button exit = (Button) findViewById(R.id.exit);

        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getString(R.string.app_url));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // imageIds and titleIds are field initializers, set when the activity is constructed, so
        // they are filled before onCreate runs; holders are stored in itemViews in tile order.
        for (int i = 0; i < imageIds.length; i++) {
            AdViewHolder adViewHolder = new AdViewHolder();
            adViewHolder.image = (ImageView) findViewById(imageIds[i]);
            adViewHolder.title = (TextView) findViewById(titleIds[i]);
            adViewHolder.image.startAnimation(blinkAnimation);
            itemViews.add(adViewHolder);
        }
        // Starts empty so the size check below still works when reading or parsing fails.
        exitAds = new ArrayList<>();
        try {
            cachedJson = readAdsFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cachedJson != null && cachedJson.length() > 0) {
            exitAds = parseAds(cachedJson);
        }
        // A file that gives no ads falls back to the built-in list too.
        if (exitAds.size() == 0) {
            // Built-in entries get only a title and a link; their null local path makes showAds
            // keep each tile's layout image.
            for (int i=0; i<6; i++){
                ExitAd exitAd = new ExitAd();
                exitAd.setStoreLink(storeUrls[i]);
                exitAd.setTitle(appNames[i]);
                exitAds.add(exitAd);
            }
        }

        showAds(exitAds);

        // Runs at once, then reposts itself every 2000 ms until isAdReady() returns true; any
        // exception stops the polling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (LauncherActivity.isAdReady()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Waits a further 500 ms before rereading the file.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        String adJson = null;
                                        try {
                                            adJson = readAdsFile();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (adJson != null && adJson.length() > 0) {
                                            ArrayList<ExitAd> syncedAds = parseAds(adJson);
                                            // An empty result leaves the current list as it is; a
                                            // non-empty one replaces it.
                                            if (syncedAds.size() > 0){
                                                exitAds.clear();
                                            }
                                            exitAds.addAll(syncedAds);
                                            // This is the same list object the tile click
                                            // listeners hold, so clicks pick up the new entries.
                                            showAds(exitAds);
                                        }
                                    }
                                }, 500);
                            }
                        });
                    }else {
                        handler.postDelayed(this, 2000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },0);

    }

    int[] imageIds = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4,
            R.id.app_image_5, R.id.app_image_6};
    int[] titleIds = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3,
            R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

    ArrayList<AdViewHolder> itemViews = new ArrayList<>();

    /**
     * Fills tile i from ads[i] only while i is below both the tile count and the list size; tiles
     * past the end of the list keep what they showed before. With 4 ads, tiles 5 and 6 keep their
     * earlier text and image.
     */
    private void showAds(final ArrayList<ExitAd> ads) {
        for (int i=0; i<itemViews.size(); i++){
            AdViewHolder holder = itemViews.get(i);
            if (i < ads.size()){
                holder.title.setText(ads.get(i).getTitle());
                try {
                    // A null local path makes new File throw; the catch skips only the image, so
                    // the title and click handler are still set.
                    File imageFile = new File(ads.get(i).getLocalPath());
                    if (imageFile.exists()){
                        Uri imageUri;
                        // Above API 22 the image is passed as a content URI from the FileProvider
                        // named by R.string.provider; older versions use a plain file URI.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                            imageUri = FileProvider.getUriForFile(this, getString(R.string.provider), imageFile);
                        }else {
                            imageUri = Uri.fromFile(imageFile);
                        }
                        holder.image.setImageURI(imageUri);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                final int position = i;
                // The listener reads ads.get(position) at click time, so a later change to the
                // list changes which link opens.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Uri uri = Uri.parse(ads.get(position).getStoreLink());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Joins the file's lines with no separators, which JSON tolerates. A missing file gives an
     * empty string, and a read error discards any partial text, so callers never parse half a
     * file.
     */
    public String readAdsFile(){
        StringBuilder content = new StringBuilder();
        File myFile = new File(adsFilePath);
        if (myFile.exists()){
            BufferedReader bufferedReader = null;
            try{
                bufferedReader = new BufferedReader(new FileReader(myFile));
                String line;

                while ((line=bufferedReader.readLine()) != null){
                    content.append(line);
                }

            }catch (IOException e){
                e.printStackTrace();
                int delCount = content.length();
                if (delCount > 0){
                    content.delete(0,delCount);
                }
            }finally {
                if (bufferedReader != null){
                    try {
                        bufferedReader.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return content.toString();
    }

    /**
     * Expects a top-level object holding an "exit_ads" array. A missing required key throws
     * JSONException, which ends the loop, while entries parsed before it are kept and returned: if
     * entry 3 lacks "version_number", entries 1 and 2 come back.
     */
    private ArrayList<ExitAd> parseAds(String data) {
        ArrayList<ExitAd> adArray = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(data);
            if (response != JSONObject.NULL) {
                JSONArray adResponses = response.getJSONArray("exit_ads");
                if (adResponses != null && adResponses.length() > 0) {
                    for (int i = 0; i < adResponses.length(); i++) {
                        JSONObject adResponse = adResponses.getJSONObject(i);
                        if (adResponse != JSONObject.NULL) {
                            ExitAd exitAd = new ExitAd();
                            exitAd.setTitle(adResponse.getString(keyAppName));
                            exitAd.setIconLink(adResponse.getString(keyIconLink));
                            // local_path is optional; its own try keeps an entry that lacks it.
                            try {
                                String localPath = adResponse.getString(keyLocalPath);
                                if (localPath != null) {
                                    exitAd.setLocalPath(localPath);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            exitAd.setStoreLink(adResponse.getString(keyPlayStoreLink));
                            exitAd.setVersionNumber(adResponse.getInt(keyVersionNumber));
                            adArray.add(exitAd);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adArray;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending polls so they do not run after the activity is gone.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Image and title views of one tile.
     */
    class AdViewHolder {
        ImageView image;
        TextView title;
    }
}
