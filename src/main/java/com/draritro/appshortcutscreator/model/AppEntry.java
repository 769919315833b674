/*
 * Holds one installed app for the apps grid as its label, package name and icon bitmap, all set
 * once in the constructor and only read after that.
 */
package com.draritro.appshortcutscreator.model;

import android.graphics.Bitmap;

/**
 * One launchable app of the installed-apps grid.
 */
public class AppEntry {
    private String label;
    private String packageName;
    private Bitmap icon;

    public AppEntry(String label, String packageName, Bitmap icon) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
