/*
 * Draws each File in the caller's list as a GIF in its own grid cell. The adapter holds the
 * caller's list object itself, so the owning screen adds or removes files there and then calls
 * notifyDataSetChanged.
 */
package com.velradex.animal.photoframes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velradex.animal.photoframes.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

// Adapter showing the saved GIF files
public class GifAdapter extends BaseAdapter {

    private final ArrayList<File> gifFiles;
    // Declare Variables
    private final LayoutInflater inflater;
    public GifAdapter(Context context,
                      ArrayList<File> gifFiles) {
        // Get layout inflater
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gifFiles = gifFiles;
    }

    public int getCount() {
        return gifFiles.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so callers must use the position to reach the
     * file.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new cell on every call and decodes the GIF for this position from disk. If
     * decoding throws IOException, the stack trace is printed and the cell is returned without an
     * image.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi = inflater.inflate(R.layout.gridview_with_dailogbox1, null);
        GifImageView holder = (GifImageView) vi.findViewById(R.id.imageView1_gif);
        try {
            GifDrawable gifDrawable = new GifDrawable(gifFiles.get(position));
            gifDrawable.setLoopCount(0);
            holder.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vi;
    }
}
