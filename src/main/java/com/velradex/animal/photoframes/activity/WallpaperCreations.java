/*
 * Lists the GIF files saved in the creations folder as a grid and opens a tapped one for sharing.
 * The grid is bound to an empty list at once. The list is filled by loadCreations only after
 * storage permission is available, either straight from PermissionHelper's callback or from
 * onAllGranted once the user answers the system dialog. A tap shows an interstitial ad, then
 * starts Share_Image_Activity with request code 545 and remembers the tapped index. A RESULT_OK
 * for that code removes the file from the list.
 */
package com.velradex.animal.photoframes.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velradex.animal.photoframes.AppConstants;
import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.adapter.GifAdapter;
import com.velradex.animal.photoframes.ads.InterstitialAds;
import com.velradex.animal.photoframes.permission.PermissionHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class WallpaperCreations extends AppCompatActivity {

    /**
     * Backing list shared with the adapter; changes here show on screen only after
     * notifyDataSetChanged.
     */
    private ArrayList<File> creationFiles;
    private GifAdapter adapter;
    /**
     * Index of the creation being opened, or -1 when none is open; read in onActivityResult.
     */
    public int selectedIndex = -1;

    @Override
    /**
     * Called when the activity is first created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creations_activity);
        creationFiles = new ArrayList<>();
        GridView gridview = (GridView) findViewById(R.id.gif_gridview);
        adapter = new GifAdapter(this, creationFiles);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {    //for opening the selected creation
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // The share screen is started only from onAdFinished, so opening a creation waits
                // on InterstitialAds calling back.
                InterstitialAds.show(WallpaperCreations.this, new InterstitialAds.AdCallback() {
                    @Override
                    public void onAdFinished() {
                        Intent i = new Intent(WallpaperCreations.this, Share_Image_Activity.class);
                        // The started screen receives the absolute path under "path_2" and true
                        // under "isfrom".
                        i.putExtra("path_2", creationFiles.get(position).getAbsolutePath());
                        i.putExtra("isfrom", true);
                        startActivityForResult(i, 545);
                        // Set after the start call, but a result can only arrive later through
                        // onActivityResult, so the index is in place by then.
                        selectedIndex = position;
                    }
                });
            }
        });
        PermissionHelper.requestStorage(this, new PermissionHelper.SimpleCallback() {
            @Override
            public void onComplete() {
                loadCreations();
            }
        });
    }

    /**
     * Builds the creations path under external storage, creates the directories if they are
     * missing, and keeps only names ending in .gif. listFiles returns null when the path is not a
     * readable directory; that case gets the same toast as an empty folder. The banner ad is
     * requested only when at least one file is found, and files are appended in whatever order
     * listFiles returns them.
     */
    private void loadCreations() {
        File dir = new File(
                Environment.getExternalStorageDirectory().toString() + "/"
                        + AppConstants.appFolder + "/creations/");
        if(!dir.exists()){
            dir.mkdirs();
        }
        File[] list = (dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".gif");
            }
        }));
        if (list == null) {
            Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();
        } else if (list.length == 0) {
            Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("CCCFFF8D69DD3B6BDBC7FB0AF4C8BE96").addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            AdView adView = (AdView) findViewById(R.id.adView);
            if(adView != null) {
                adView.loadAd(adRequest);
            }
            Collections.addAll(creationFiles, list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 545 removes an entry, so a cancelled share screen
        // leaves the list unchanged. A screen made anew meanwhile has reloaded the list from the
        // folder and has no index.
        if (requestCode == 545
                && resultCode == Activity.RESULT_OK && selectedIndex != -1) {
            // Removes by int index, so selectedIndex must still point at the opened file; it is
            // reset to -1 afterwards.
            creationFiles.remove(selectedIndex);
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards the system's permission answer to PermissionHelper. Only the all-granted case loads
     * the files; a denial leaves the grid empty.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsResult(ArrayList<PermissionHelper.PermissionType> grantedPermissions) {

            }

            @Override
            public void onAllGranted() {
                loadCreations();
            }

            @Override
            public void onCameraGranted() {

            }
        });
    }
}
