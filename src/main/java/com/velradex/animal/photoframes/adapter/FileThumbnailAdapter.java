/*
 * Shows an array of image files as fixed 200 by 200 pixel thumbnails. getView reuses a recycled
 * ImageView when one is passed in and styles only new ones. Each view is filled with a bitmap that
 * decodeThumbnail reads from the file at a reduced size.
 */
package com.velradex.animal.photoframes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velradex.animal.photoframes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileThumbnailAdapter extends BaseAdapter {

    private final File[] files;
    private Context context;

    public FileThumbnailAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView holder;
        // Only new views get size, border, scale type and padding; recycled ones already carry
        // these and just receive the new bitmap.
        if (convertView == null) {
            holder = new ImageView(context);
            holder.setLayoutParams(new AbsListView.LayoutParams(200, 200));
            holder.setBackgroundResource(R.drawable.dailog_border2);
            holder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.setPadding(2, 2, 2, 2);
        } else {
            holder = (ImageView) convertView;
        }
        // The file is decoded on every call, on the calling thread. A null result clears the
        // image.
        holder.setImageBitmap(decodeThumbnail(files[position]));
        return holder;
    }
    /**
     * Reads the file twice: the first pass gets only the dimensions, and the second decodes with a
     * sample size chosen so that one side just drops under 160. Returns null when the file is not
     * found or cannot be read.
     */
    private Bitmap decodeThumbnail(File file){
        Bitmap imgThumbnail = null;
        try {

            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, no pixel memory is allocated; only outWidth and
            // outHeight are filled in.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(file);
            BitmapFactory.decodeStream(in,null,o);
            in.close();

            //Find the first scale at which a side drops below REQUIRED_SIZE
            final int REQUIRED_SIZE = 160;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Stops at the first scale where either side divided by it falls below 160. For a 480
            // by 320 image, 320/2 is 160, which is not below, and 320/3 is 106, so scale becomes
            // 3. An image already under 160 on one side keeps scale 1.
            while(true){
                if(width_tmp/scale < REQUIRED_SIZE || height_tmp/scale < REQUIRED_SIZE){
                    break;
                }
                scale++;
            }

            //decode with current scale values
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            o2.inJustDecodeBounds = false;
            in = new FileInputStream(file);
            imgThumbnail = BitmapFactory.decodeStream(in, null, o2);
            in.close();

        } catch (IOException e) {
        }

        return imgThumbnail;
    }
}
