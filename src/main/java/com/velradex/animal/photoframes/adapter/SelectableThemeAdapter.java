/*
 * Shows labelled theme rows, each with an image and a checkbox, and checking a new row moves the
 * single selection to it. The selected position is stored in the given SharedPreferences under
 * SecondActivity.framePosKey. A new choice updates both items' flags, saves the position,
 * refreshes the list and finishes the hosting activity.
 */
package com.velradex.animal.photoframes.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.activity.SecondActivity;
import com.velradex.animal.photoframes.model.LabeledValue;

import java.util.List;

public class SelectableThemeAdapter extends ArrayAdapter<LabeledValue> {

	private final Activity activity;
	private final SharedPreferences prefs;
	private List<LabeledValue> items;

	public SelectableThemeAdapter(Activity activity, List<LabeledValue> items, SharedPreferences prefs) {
		super(activity, R.layout.gridview_row, items);
		this.activity = activity;
		this.prefs = prefs;
		this.items = items;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.customlist, null, true);
		TextView custom_txt = (TextView) rowView.findViewById(R.id.custom_txt);
		ImageView custom_img = (ImageView) rowView.findViewById(R.id.custom_img);
		LabeledValue item = items.get(position);

		custom_txt.setText(item.getLabel());

		// A value of 0 means there is no image id, so the layout's own image is left in place.
		if(item.getValue() != 0x00) {
			custom_img.setImageResource(item.getValue());
		}
		CheckBox cb = (CheckBox) rowView.findViewById(R.id.custom_chk);

		// The checked state is set before the listener is attached, and the row is freshly
		// inflated, so this initial setChecked never fires the handler.
		cb.setChecked(item.isSelected());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored position defaults to 0 when nothing is saved. Toggling the row
				// already stored does nothing here, so only a different row changes the selection.
				int selectedPos = prefs.getInt(SecondActivity.framePosKey, 0);
				if(selectedPos != position) {
					items.get(selectedPos).setSelected(false);
					items.get(position).setSelected(true);
					prefs.edit().putInt(SecondActivity.framePosKey, position).apply();
					notifyDataSetChanged();
					activity.finish();
				}
			}
		});
		return rowView;
	}
}
