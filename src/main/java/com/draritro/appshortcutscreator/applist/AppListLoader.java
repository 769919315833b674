/*
 * Loads installed apps with their exported activities on a background thread and returns them
 * sorted by label. loadApps can keep only the favourite packages and activities from
 * SettingsFragment. The delivery overrides cache the last list in result, so onStartLoading can
 * deliver it again without reloading. releaseResult is the hook through which lists are given up,
 * and its body is empty.
 */
package com.draritro.appshortcutscreator.applist;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.draritro.appshortcutscreator.SettingsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListLoader extends AsyncTaskLoader<List<AppEntry>> {
    final PackageManager packageManager;

    /**
     * Cleared by onReset and delivered again by onStartLoading.
     */
    List<AppEntry> result;

    private boolean filterEnabled;

    public AppListLoader(Context context, boolean filtered) {
        super(context);
        filterEnabled = filtered;
        packageManager = getContext().getPackageManager();
    }

    public List<AppEntry> loadApps() {
        // The flags also return packages uninstalled with their data kept, and disabled
        // components.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
        if (apps == null) {
            apps = new ArrayList<>();
        }

        List<AppEntry> entries = new ArrayList<>(apps.size());

        for (int i = 0; i < apps.size(); i++) {
            try {
                if (filterEnabled) {
                    if (!SettingsFragment.isFavouriteActivityPackage(apps.get(i).packageName))
                        continue;
                }
                AppEntry entry = new AppEntry();
                entry.processName = apps.get(i).processName;
                // Appending an empty string turns the CharSequence label into a String, which the
                // sort below compares.
                entry.label = apps.get(i).loadLabel(packageManager) + "";
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(apps.get(i).packageName, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // A package that disappears between the two queries is left out.
                    continue;
                }

                ActivityInfo[] activityInfos = packageInfo.activities;
                if (null != activityInfos && activityInfos.length > 0) {
                    List<ActivityEntry> activityEntries = new ArrayList<>(activityInfos.length);
                    for (int j = 0; j < activityInfos.length; j++) {
                        // Favourite activities are matched by class name alone. Each kept activity
                        // gets the app's label, not its own.
                        if (filterEnabled && !SettingsFragment.isFavouriteActivity(activityInfos[j].name)) {
                            continue;
                        }
                        if (activityInfos[j].exported) {
                            ActivityEntry activityEntry = new ActivityEntry();
                            activityEntry.name = activityInfos[j].name;
                            activityEntry.packageName = activityInfos[j].packageName;
                            activityEntry.label = entry.label;
                            activityEntries.add(activityEntry);
                        }

                    }
                    entry.activities = activityEntries;
                }
                // An app with no activities is still added, with the empty list that AppEntry
                // starts with.
                entries.add(entry);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // String.compareTo is case-sensitive, so Zebra sorts before apple because uppercase
        // letters have lower code points.
        Collections.sort(entries, new Comparator<AppEntry>() {
            @Override
            public int compare(AppEntry lhs, AppEntry rhs) {
                return lhs.label.compareTo(rhs.label);
            }
        });
        return entries;

    }

    @Override
    public List<AppEntry> loadInBackground() {
        return loadApps();
    }

    /**
     * Data that arrives after a reset is released. The new list replaces the cache before it is
     * delivered, and the old list is released afterwards. When onStartLoading delivers the cache
     * again, old and new are the same object.
     */
    public void setResult(List<AppEntry> data) {
        if (isReset() && data != null) {
            releaseResult(data);
        }

        List<AppEntry> finalList = result;
        result = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        if (finalList != null) {
            releaseResult(finalList);
        }
    }

    protected void releaseResult(List<AppEntry> data) {
    }


    @Override
    public void deliverResult(List<AppEntry> data) {
        setResult(data);
    }

    @Override
    public void onCanceled(List<AppEntry> data) {
        cancelAndRelease(data);
    }

    public void cancelAndRelease(List<AppEntry> data) {
        super.onCanceled(data);
        releaseResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            setResult(result);
        }

        // A load runs only if the content changed or nothing is cached yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
