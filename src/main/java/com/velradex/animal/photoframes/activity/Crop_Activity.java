/*
 * Shows the images saved in the hidden .crop folder under the app folder as a thumbnail grid, and
 * returns the one the user taps. onCreate creates the folder if needed and lists its image files.
 * It then either shows a toast or binds the files to the grid. A tap stores the chosen file's
 * absolute path in the shared AppConstants.croppedImagePath field and finishes with RESULT_OK, so
 * the caller reads the path from that field, not from an Intent.
 */
package com.velradex.animal.photoframes.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.velradex.animal.photoframes.AppConstants;
import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.adapter.FileThumbnailAdapter;

import java.io.File;
import java.io.FilenameFilter;

public class Crop_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_display);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("CROP IMAGES");

        String cropFolderPath = Environment.getExternalStorageDirectory().toString() + "/" + AppConstants.appFolder + "/.crop/";
        File directory = new File(cropFolderPath);
        // mkdirs lets the listing below find an existing, empty folder on a first run; its boolean
        // result is not checked.
        directory.mkdirs();

        final File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The suffix match is case sensitive, so "photo.JPG" is left out while "photo.jpg"
                // is listed.
                return (name.endsWith(".jpg") ||
                        name.endsWith(".jpeg") ||
                        name.endsWith(".png"));
            }
        });

        // A null listing (folder missing or unreadable) and an empty one both give the same toast
        // and leave the grid without an adapter.
        if (files == null) {
            Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();
        }

        if (files != null) {
            if (files.length == 0) {
                Toast.makeText(getApplicationContext(), "You have not saved any Images to show", Toast.LENGTH_SHORT).show();
            } else {
                GridView gridview = (GridView) findViewById(R.id.gridview);
                gridview.setAdapter(new FileThumbnailAdapter(this, files));

                // handle the click listener
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // position indexes the same files array that was handed to the adapter, so
                        // grid item 0 maps to files[0].
                        AppConstants.croppedImagePath = files[position].getAbsolutePath();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes here and still passes the key on to the superclass; since no result was
        // set, the caller sees the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
