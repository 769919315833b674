/*
 * Supplies the image cells of an icon grid from an array of icon names, resolving each through
 * myApplication.iconPack. Cell 0 shows the icon named by firstIconName rather than names[0], and
 * falls back to myApplication.placeholderIcon when that load gives null. Every other cell shows
 * iconPack.getDrawable for its own name.
 */
package com.draritro.appshortcutscreator.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draritro.appshortcutscreator.R;
import com.draritro.appshortcutscreator.myApplication;

public class GridIconAdapter extends BaseAdapter {
    private Context context;
    private String[] names;
    /**
     * Name loaded into cell 0 only; it is replaced by the constructor argument.
     */
    private String firstIconName = "";

    public GridIconAdapter(Context context, String[] names, String firstIconName) {
        this.context = context;
        this.names = names;
        this.firstIconName = firstIconName;
    }

    @Override
    public int getCount() {
        return this.names.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the name string, even for position 0, whose image comes from firstIconName
        // instead.
        return this.names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        if (convertView == null) {
            // A new cell is inflated without a parent only when no recycled view is offered;
            // recycled cells are reused and get their image set again below.
            gridView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gridview_item, null);
        } else {
            gridView = convertView;
        }
        ImageView iconHolder = (ImageView) gridView.findViewById(R.id.icon_item);
        // Position 0 uses loadDrawable, which returns a Bitmap, so a null result can be swapped
        // for the placeholder before display.
        if (position == 0) {
            Bitmap firstIcon = myApplication.iconPack.loadDrawable(this.firstIconName);
            iconHolder.setImageBitmap(firstIcon != null ? firstIcon : myApplication.placeholderIcon);
        } else {
            iconHolder.setImageDrawable(myApplication.iconPack.getDrawable(this.names[position]));
        }
        return gridView;
    }
}
