package com.draritro.appshortcutscreator.model;

import android.graphics.drawable.Drawable;

/**
 * An activity with its label and icon, as the shortcut providers grid shows it.
 */
public class LabeledIcon {
    public String label;
    public Drawable icon;
    public String packageName;
    public String activityName;
}
