/*
 * Builds, on a background thread, the list of launchable apps. Launcher activities from the
 * DataHolder are reduced to one AppEntry per package, with the application's label and a bitmap of
 * the icon. Favourites are filtered by package name when asked for, and the list is sorted by
 * label without regard to case.
 */
package com.draritro.appshortcutscreator.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.draritro.appshortcutscreator.SettingsFragment;
import com.draritro.appshortcutscreator.ShortcutHelper;
import com.draritro.appshortcutscreator.data.holder.DataHolder;
import com.draritro.appshortcutscreator.model.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the launchable apps, one entry a package, sorted by label; with favoriteOnly, only the
 * favourite apps.
 */
public class AppLoader extends AsyncTaskLoader<List<AppEntry>> {
    private final DataHolder dataHolder;
    private final boolean favoriteOnly;

    public AppLoader(Context context, DataHolder dataHolder, boolean favoriteOnly) {
        super(context);
        this.dataHolder = dataHolder;
        this.favoriteOnly = favoriteOnly;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<AppEntry> loadInBackground() {
        PackageManager pm = getContext().getPackageManager();
        List<AppEntry> apps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : dataHolder.getLaunchableApps()) {
            String packageName = info.activityInfo.packageName;
            // Set.add returns false for a package already met, so an app with two launcher
            // activities appears once, with the icon of the first one returned.
            if (!seen.add(packageName) || (favoriteOnly && !SettingsFragment.isFavouriteApp(packageName))) {
                continue;
            }
            // The label is the application's, not the activity's, so every entry is named after
            // its app.
            String label = info.activityInfo.applicationInfo.loadLabel(pm).toString();
            apps.add(new AppEntry(label, packageName, ShortcutHelper.drawableToBitmap(info.loadIcon(pm))));
        }
        Collections.sort(apps, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry lhs, AppEntry rhs) {
                return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
            }
        });
        return apps;
    }
}
