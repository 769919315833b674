/*
 * Feeds a spinner or list with one row per ResolveInfo, showing the label and icon that
 * myApplication.packageManager loads for it. getView reuses recycled rows through a tag-held
 * ShapeViewHolder and binds name and icon again on each call. Row text is set to black when the
 * theme preference is false.
 */
package com.draritro.appshortcutscreator.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.appshortcutscreator.R;
import com.draritro.appshortcutscreator.myApplication;

import java.util.List;

public class ResolveInfoAdapter extends BaseAdapter {
    ResolveInfo current;
    Drawable placeholderIcon = null;
    boolean darkTheme = false;
    /**
     * Static, so constructing any new adapter replaces the list that every instance of this class
     * reads.
     */
    private static List<ResolveInfo> resolveInfos;
    /**
     * Public so that callers can read it; the constructor also uses it for the inflater and the
     * placeholder drawable.
     */
    public Context context = null;
    private LayoutInflater inflater;

    public ResolveInfoAdapter(Context context, List<ResolveInfo> resolveInfos) {
        this.context = context;
        ResolveInfoAdapter.resolveInfos = resolveInfos;
        this.inflater = LayoutInflater.from(this.context);
        this.placeholderIcon = this.context.getResources().getDrawable(R.mipmap.ic_launcher);
        this.darkTheme = myApplication.prefs.getBoolean("theme", false);
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the boxed position, not the ResolveInfo, so callers needing the entry must index
        // their own list.
        return Integer.valueOf(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShapeViewHolder shapeViewHolder;
        if (convertView == null) {
            // Inflated without a parent; the holder is stored as the tag so a recycled view skips
            // the lookups.
            convertView = this.inflater.inflate(R.layout.spinner_layout, null);
            shapeViewHolder = new ShapeViewHolder();
            shapeViewHolder.name = (TextView) convertView.findViewById(R.id.txtShapeName);
            shapeViewHolder.preview = (ImageView) convertView.findViewById(R.id.imgPreviewIcon);
            convertView.setTag(shapeViewHolder);
        } else {
            shapeViewHolder = (ShapeViewHolder) convertView.getTag();
        }
        // Holds the most recently bound entry; it is overwritten on every getView call.
        this.current = resolveInfos.get(position);
        shapeViewHolder.name.setText(this.current.loadLabel(myApplication.packageManager));
        // Applied on each bind, so recycled rows also get black text when the theme preference is
        // false.
        if (!this.darkTheme) {
            shapeViewHolder.name.setTextColor(Color.BLACK);
        }
        shapeViewHolder.preview.setImageDrawable(this.current.loadIcon(myApplication.packageManager));
        return convertView;
    }

    static class ShapeViewHolder {
        TextView name;
        ImageView preview;
    }
}
