/*
 * Wraps the package manager taken from the given context and answers two queries:
 * launcher-category activities for the main action, and activities that answer the create-shortcut
 * action. Each call asks the package manager again; nothing is cached.
 */
package com.draritro.appshortcutscreator.data.holder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Made once by myApplication and handed to the loaders: the package manager's lists they read.
 */
public class DataHolder {
    private final PackageManager packageManager;

    public DataHolder(Context context) {
        packageManager = context.getPackageManager();
    }

    public List<ResolveInfo> getLaunchableApps() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return packageManager.queryIntentActivities(intent, 0);
    }

    public List<ResolveInfo> getShortcutProviders() {
        return packageManager.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
    }
}
