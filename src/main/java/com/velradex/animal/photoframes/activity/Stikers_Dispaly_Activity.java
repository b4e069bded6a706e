/*
 * Shows a grid of sticker thumbnails and records which sticker the user tapped before the screen
 * closes. onCreate builds two matching resource arrays. The thumbnails go to the adapter, and the
 * full-size ids in stickerIds are looked up by the tapped grid position, so both arrays must keep
 * the same length and order. The choice is published through the two static fields, which keep
 * their values after the activity finishes. A one-time global layout listener enlarges the grid
 * once its measured height is known. A tap, the Up button and the back key all leave through
 * onBackPressed.
 */
package com.velradex.animal.photoframes.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.velradex.animal.photoframes.R;

public class Stikers_Dispaly_Activity extends AppCompatActivity {

    /**
     * Set to true on every tap and never reset to false in this class. Because it is static, it
     * keeps its value after this activity finishes and across later launches.
     */
    public static boolean stickerPicked = false;
    /**
     * Full-size drawable id of the last tapped sticker, taken from stickerIds at the tapped
     * position. It stays null until the first tap.
     */
    public static Integer selectedSticker = null;
    /**
     * Instance variables
     */
    private GridView myGrid;
    /**
     * Full-size sticker ids. Index i is meant to match the thumbnail at index i in the adapter's
     * array; for example, position 0 gives R.drawable.sticker_1, whose icon is stiker_1_icon.
     */
    private Integer[] stickerIds;
    /**
     * Grid position of the last tapped cell, written in the click handler.
     */
    int selectedPosition;
    /**
     * Guards the layout listener so the grid is resized only once per layout cycle; the tap
     * handler clears it again.
     */
    private boolean layoutDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stickers_gridview_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("STICKERS");
        // Both arrays hold 39 ids. Adding or removing a sticker means editing both lists at the
        // same index.
        stickerIds = new Integer[]{
                R.drawable.sticker_1,   R.drawable.sticker_2,
                R.drawable.sticker_3,   R.drawable.sticker_4,
                R.drawable.sticker_6,   R.drawable.sticker_7,
                R.drawable.sticker_8,   R.drawable.sticker_9,
                R.drawable.sticker_10,   R.drawable.sticker_11,
                R.drawable.sticker_13,   R.drawable.sticker_14,
                R.drawable.sticker_15,   R.drawable.sticker_17,
                R.drawable.sticker_18,   R.drawable.sticker_19,
                R.drawable.sticker_20,   R.drawable.sticker_21,
                R.drawable.sticker_22,   R.drawable.sticker_24,
                R.drawable.sticker_25,   R.drawable.sticker_28,
                R.drawable.sticker_29,   R.drawable.sticker_30,
                R.drawable.sticker_31,   R.drawable.sticker_32,
                R.drawable.sticker_33,   R.drawable.sticker34,
                R.drawable.sticker35, R.drawable.sticker36,
                R.drawable.sticker37, R.drawable.sticker38,
                R.drawable.sticker39, R.drawable.sticker40,
                R.drawable.sticker41, R.drawable.sticker42,
                R.drawable.sticker43, R.drawable.sticker44,
                R.drawable.sticker45, };

        // Thumbnail ids handed to the adapter. Only these are drawn; stickerIds supplies the value
        // stored on a tap.
        Integer[]  thumbnailIds=new Integer[]{
                R.drawable.stiker_1_icon,   R.drawable.stiker_2_icon,
                R.drawable.stiker_3_icon,   R.drawable.stiker_4_icon,
                R.drawable.stiker_6_icon,   R.drawable.stiker_7_icon,
                R.drawable.stiker_8_icon,   R.drawable.stiker_9_icon,
                R.drawable.stiker_10_icon,   R.drawable.stiker_11_icon,
                R.drawable.stiker_13_icon,   R.drawable.stiker_14_icon,
                R.drawable.stiker_15_icon,   R.drawable.stiker_17_icon,
                R.drawable.stiker_18_icon,   R.drawable.stiker_19_icon,
                R.drawable.stiker_20_icon,   R.drawable.stiker_21_icon,
                R.drawable.stiker_22_icon,   R.drawable.stiker_24_icon,
                R.drawable.stiker_25_icon,   R.drawable.stiker_28_icon,
                R.drawable.stiker_29_icon,   R.drawable.stiker_30_icon,
                R.drawable.stiker_31_icon,   R.drawable.stiker_32_icon,
                R.drawable.stiker_33_icon,   R.drawable.sticker34_icon,
                R.drawable.sticker35_icon, R.drawable.sticker36_icon,
                R.drawable.sticker37_icon, R.drawable.sticker38_icon,
                R.drawable.sticker39_icon, R.drawable.sticker40_icon,
                R.drawable.sticker41_icon, R.drawable.sticker42_icon,
                R.drawable.sticker43_icon, R.drawable.sticker44_icon,
                R.drawable.sticker45_icon, };

        // Plays the same left_in/right_out pair that onBackPressed uses on exit.
        Stikers_Dispaly_Activity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        /**
         * Get the grid
         */
        myGrid = (GridView) findViewById(R.id.stickers_gridview);
        /**
         * Set the adapter
         */
        myGrid.setAdapter(new StickerAdapter(getApplicationContext(), thumbnailIds));
        // onGlobalLayout fires on every layout pass, including the one caused by resizing, so
        // without the layoutDone check the grid would grow again on each pass.
        myGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Ensure you call it only once :
                        if (!layoutDone) {
                            // Set before resizing because setLayoutParams triggers another layout
                            // pass, which calls this listener again.
                            layoutDone = true;

                            // The grid's size is known here
                            resizeGridHeight(myGrid, 40, 4);
                        }
                    }
                });
        /**
         * Set the click listener
         */
        myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // onBackPressed runs before selectedSticker is written, but finish only schedules
                // the activity's destruction. The statements after it still run in this same call,
                // so both static fields are set.
                stickerPicked = true;
                selectedPosition=position;
                onBackPressed();
                layoutDone=false;
                // The position indexes stickerIds, not the adapter's thumbnail array, so this
                // relies on the two arrays being parallel.
                Stikers_Dispaly_Activity.selectedSticker = stickerIds[position];

            }
        });
    }
    /**
     * Multiplies the grid's current measured height by numerator / denominator using integer
     * division. With 40 and 4 the factor is 10, so a 300-pixel grid gets a height of 3000; a ratio
     * below 1, such as 3 and 4, gives a height of 0. It must run after layout, because getHeight
     * is 0 before the view is measured.
     */
    private void resizeGridHeight(GridView gridView,int numerator,int denominator) {

        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        params.height = gridView.getHeight() * (numerator / denominator);

        gridView.setLayoutParams(params);

    }
    /**
     * Class for the Gridview adapter
     */
    private class StickerAdapter extends BaseAdapter {

        /**
         * Obtained once in the constructor from the given context and reused by every getView
         * call.
         */
        private LayoutInflater inflater = null;
        Context context;
        Integer[]stickers;
        /**
         * Class constructor
         *
         * @param context The activity context
         * @param stickers The drawable resource ids
         */
        StickerAdapter(Context context, Integer[]stickers) {
            this.context = context;
            this.stickers = stickers;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The number of grid cells equals the number of thumbnail ids passed in.
            return stickers.length;
        }

        @Override
        public Object getItem(int position) {
            // The item and its id are both just the position; the click handler works from the
            // position directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call without reusing the recycled view, then sets the
         * thumbnail for this position. The ViewHolder is not stored as the row's tag, so it lives
         * only for this call.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();

            View vi = inflater.inflate(R.layout.stiker_gridview_row, null);

            holder.icon = (ImageView) vi.findViewById(R.id.holder_imageView11);
            holder.icon.setImageResource(stickers[position]);

            return vi;
        }

        class ViewHolder {
            ImageView icon;
        }
    }
    /**
     * Handles the action bar Up arrow enabled in onCreate by sending it through onBackPressed, so
     * it animates and finishes the same way as the back key. Other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }
    /**
     * Lets the base class handle back, replaces the exit animation with the same pair used on
     * entry, then calls finish explicitly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Stikers_Dispaly_Activity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        this.finish();
    }
}
