/*
 * Builds, on a background thread, the list of activities that can create shortcuts. Each result
 * from the DataHolder becomes a LabeledIcon holding its label, icon, package and class name. When
 * favourites are asked for, they are filtered by activity class name, and the list is then sorted
 * by label without regard to case.
 */
package com.draritro.appshortcutscreator.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.draritro.appshortcutscreator.SettingsFragment;
import com.draritro.appshortcutscreator.data.holder.DataHolder;
import com.draritro.appshortcutscreator.model.LabeledIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the activities that answer ACTION_CREATE_SHORTCUT, sorted by label; with favoritesOnly,
 * only the favourite activities.
 */
public class ActivitiesLoader extends AsyncTaskLoader<List<LabeledIcon>> {
    private final DataHolder dataHolder;
    private final boolean favoritesOnly;

    public ActivitiesLoader(Context context, DataHolder dataHolder, boolean favoritesOnly) {
        super(context);
        this.dataHolder = dataHolder;
        this.favoritesOnly = favoritesOnly;
    }

    @Override
    protected void onStartLoading() {
        // Forcing a load on every start means each return to the screen queries the package
        // manager again.
        forceLoad();
    }

    @Override
    public List<LabeledIcon> loadInBackground() {
        PackageManager pm = getContext().getPackageManager();
        List<LabeledIcon> activities = new ArrayList<>();
        for (ResolveInfo info : dataHolder.getShortcutProviders()) {
            // The favourite test uses only the activity's class name, the same key AppActivity
            // stores.
            if (favoritesOnly && !SettingsFragment.isFavouriteActivity(info.activityInfo.name)) {
                continue;
            }
            LabeledIcon item = new LabeledIcon();
            item.label = info.loadLabel(pm).toString();
            item.icon = info.loadIcon(pm);
            item.packageName = info.activityInfo.packageName;
            item.activityName = info.activityInfo.name;
            activities.add(item);
        }
        Collections.sort(activities, new Comparator<LabeledIcon>() {
            @Override
            public int compare(LabeledIcon lhs, LabeledIcon rhs) {
                // Case is ignored, so "camera" sorts before "Clock".
                return lhs.label.compareToIgnoreCase(rhs.label);
            }
        });
        return activities;
    }
}
