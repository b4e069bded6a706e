package com.velradex.animal.photoframes.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A settings entry that shows the icon iconResId and the text title on the default preference
 * row. Both are read each time the row is bound, so they can be set after the entry is inflated.
 */
public class MyImagePreference extends Preference {

	public int iconResId;
	public String title;

	public MyImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The default row hides the icon and the title when the preference has none of its own.
		ImageView iconView = (ImageView) view.findViewById(android.R.id.icon);
		iconView.setImageResource(iconResId);
		iconView.setVisibility(View.VISIBLE);
		((View) iconView.getParent()).setVisibility(View.VISIBLE);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}
}
