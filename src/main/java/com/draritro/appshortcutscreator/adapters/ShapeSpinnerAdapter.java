/*
 * Feeds a spinner with one row per shape named in the arrayShapes string array. Each row shows the
 * shape name and a preview tinted with the iconlayercolor preference. The preview bitmap comes
 * from ShortcutHelper, which maps the same position index to a shape resource, so the array order
 * and that mapping have to agree. Recycled rows keep their looked-up views in a tag-held
 * ShapeViewHolder.
 */
package com.draritro.appshortcutscreator.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.appshortcutscreator.R;
import com.draritro.appshortcutscreator.ShortcutHelper;
import com.draritro.appshortcutscreator.myApplication;

public class ShapeSpinnerAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter reloads the shared names from resources for every instance.
     */
    private static String[] shapeNames = null;
    Drawable placeholderIcon = null;
    boolean darkTheme = false;
    public Context context = null;
    private LayoutInflater inflater;

    public ShapeSpinnerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        shapeNames = this.context.getResources().getStringArray(R.array.arrayShapes);
        this.placeholderIcon = this.context.getResources().getDrawable(R.mipmap.ic_launcher);
        this.darkTheme = myApplication.prefs.getBoolean("theme", false);
    }

    @Override
    public int getCount() {
        return shapeNames.length;
    }

    @Override
    public Object getItem(int pos) {
        // Returns the boxed position; the position itself is what selects the shape.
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
            convertView = this.inflater.inflate(R.layout.spinner_layout, null);
            shapeViewHolder = new ShapeViewHolder();
            shapeViewHolder.name = (TextView) convertView.findViewById(R.id.txtShapeName);
            // Text color is set only when a row is first inflated; recycled rows keep the color
            // they were given then.
            if (!this.darkTheme) {
                shapeViewHolder.name.setTextColor(Color.BLACK);
            }
            shapeViewHolder.preview = (ImageView) convertView.findViewById(R.id.imgPreviewIcon);
            convertView.setTag(shapeViewHolder);
        } else {
            shapeViewHolder = (ShapeViewHolder) convertView.getTag();
        }
        shapeViewHolder.name.setText(shapeNames[position]);
        // Reads the tint preference on every bind, defaulting to colorPrimary when unset, so a
        // changed color shows as soon as rows are redrawn. The position selects the shape resource
        // through ShortcutHelper.shapeResource.
        shapeViewHolder.preview.setImageBitmap(ShortcutHelper.tintedBitmapFromResource(myApplication.prefs.getInt("iconlayercolor", this.context.getResources().getColor(R.color.colorPrimary)), ShortcutHelper.shapeResource(position)));
        return convertView;
    }

    static class ShapeViewHolder {
        TextView name;
        ImageView preview;
    }
}
