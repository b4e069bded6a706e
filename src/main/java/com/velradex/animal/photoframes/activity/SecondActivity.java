/*
 * Lists the frame choices with icons and marks the one whose index was saved in the default
 * preferences under frame_pos. Titles come from a string array and icons from a fixed order of 12
 * drawables. populateFrames pairs them by index into LabeledValue items, which
 * SelectableThemeAdapter displays and which it is given prefs along with.
 */
package com.velradex.animal.photoframes.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.adapter.SelectableThemeAdapter;
import com.velradex.animal.photoframes.model.LabeledValue;

import java.util.ArrayList;

public class SecondActivity extends Activity {

    /**
     * Public static so the key can be shared outside this class; the stored value is a list
     * position, not a drawable id.
     */
    public static String framePosKey = "frame_pos";
    private SharedPreferences prefs;
    private ArrayList<LabeledValue> frameItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_adapter);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ListView list = (ListView) findViewById(R.id.custom_list);
        String[] titles = getResources().getStringArray(R.array.frame_option111);
        // The order of this array, not the drawable names, sets which icon sits at each list
        // position.
        Integer[] imageId = {
                R.drawable.frame_icon_8,
                R.drawable.frame_icon_11,
                R.drawable.frame_icon_3,
                R.drawable.frame_icon_4,
                R.drawable.frame_icon_5,
                R.drawable.frame_icon_6,
                R.drawable.frame_icon_7,
                R.drawable.frame_icon_1,
                R.drawable.frame_icon_9,
                R.drawable.frame_icon_10,
                R.drawable.frame_icon_2,
                R.drawable.frame_icon_12};

        frameItems = new ArrayList<LabeledValue>();

        populateFrames(titles, imageId);
        SelectableThemeAdapter adapter = new SelectableThemeAdapter(this, frameItems, prefs);
        list.setAdapter(adapter);
    }


    private void populateFrames(String[] titles, Integer[] imageId) {
        // Defaults to 0, so the first frame shows as selected when nothing was saved; a saved
        // index outside the list leaves no item selected.
        int currentPos = prefs.getInt(framePosKey, 0);
        for (int i = 0; i < titles.length; i++) {
            // titles[i] is paired with imageId[i], so the string array must have no more than the
            // 12 entries above.
            LabeledValue lv = new LabeledValue(titles[i], imageId[i]);
            lv.setSelected(i == currentPos);
            frameItems.add(lv);
        }
    }
}
