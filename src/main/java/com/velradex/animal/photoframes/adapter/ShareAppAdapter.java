/*
 * Lists AppInfo entries as rows showing each app's label and icon. getView follows the view holder
 * pattern. A new row is inflated only when none is recycled, and its views are cached in a
 * ShareAppViewHolder stored as the row's tag. Later calls just rebind the text and icon for the
 * index.
 */
package com.velradex.animal.photoframes.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velradex.animal.photoframes.R;
import com.velradex.animal.photoframes.model.AppInfo;

import java.util.List;

public class ShareAppAdapter extends BaseAdapter{
    protected List<AppInfo> items;
    LayoutInflater inflater;
    Context context;
    Resources resources;

    /**
     * Returns the AppInfo itself through getItemAt, so callers can cast the result. getItemId
     * returns 0 for every row.
     */
    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    /**
     * Class constructor
     *
     * @param context The activity context
     */
    public ShareAppAdapter(Context context, List<AppInfo> items, Resources resources) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AppInfo getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        ShareAppViewHolder holder;

        if (convertView == null) { // if it's not recycled, initialize some attributes
            holder = new ShareAppViewHolder();
            // Inflated against the parent with attachToRoot false, so the row gets the parent's
            // layout params without being added to it here; the list view adds it.
            convertView = inflater.inflate(R.layout.layout_share_app, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_logo);
            convertView.setTag(holder);
        } else {
            holder = (ShareAppViewHolder) convertView.getTag();
        }

        AppInfo data = items.get(index);
        holder.title.setText(data.getLabel());
        holder.icon.setImageDrawable(data.getIcon());
        return convertView;
    }

    /**
     * Caches the two child views so findViewById runs only once per inflated row.
     */
    private class ShareAppViewHolder {
        TextView title;
        ImageView icon;
    }
}
