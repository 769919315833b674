/*
 * Static helpers that the test classes share. setUpApp comes first in each test: it makes
 * AsyncTasks run in place, stores the first-run preferences and resets MainDrawerActivity's static
 * widget fields to false and -1. installApp and addFilter register fake packages in the shadow
 * package manager. launch and show build screens, and idle and waitFor drive the paused main
 * looper so posted work runs before assertions. insertRow writes a ShortcutItem row directly.
 */
package com.draritro.appshortcutscreator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.draritro.appshortcutscreator.data.ShortcutItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers the tests share: packages in the shadow package manager, loaders run in place, and
 * waiting for the main looper.
 */
final class TestSupport {

    /**
     * No instances; only the static helpers are used.
     */
    private TestSupport() {
    }

    /**
     * Runs loaders on the calling thread and marks the intro as seen.
     */
    static void setUpApp() {
        // Loaders that use AsyncTask finish on the calling thread before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        myApplication.prefs.edit().putBoolean("isfirsttime", false).putBoolean("isGPlusclicked", true).commit();
        MainDrawerActivity.fromWidgetConfig = false;
        MainDrawerActivity.widgetId = -1;
    }

    /**
     * Installs a package whose first activity is its launcher activity; every activity is
     * exported.
     */
    static void installApp(String packageName, String label, String... activities) {
        // The label is set as nonLocalizedLabel, so it can be read without any resources in the
        // fake package.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.processName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Every named activity is added as exported to the shadow package manager under the same
        // package.
        for (String name : activities) {
            ActivityInfo activity = new ActivityInfo();
            activity.name = name;
            activity.packageName = packageName;
            activity.exported = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
        }
        // Only the first activity gets the MAIN/LAUNCHER filter. With no activity names,
        // activities[0] throws ArrayIndexOutOfBoundsException after the package is already
        // installed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        addFilter(new ComponentName(packageName, activities[0]), filter);
    }

    /**
     * The checked exception is wrapped in an AssertionError, so callers need no throws clause and
     * a failure fails the test.
     */
    static void addFilter(ComponentName component, IntentFilter filter) {
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static MainDrawerActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume, and the idle that follows
        // runs what those steps posted.
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Fragment> T show(AppCompatActivity activity, T fragment) {
        // commitNow applies the replacement at once, swapping out whatever fragment sits in
        // content_frame.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        idle();
        return fragment;
    }

    static void idle() {
        // Moves the paused looper's clock 100 ms ahead and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Idles the main looper until the condition holds, for filters that work on their own thread.
     */
    static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds, each sleeping 10 ms of real time and advancing the looper 100 ms, so
        // the wait gives up after about 5 real seconds and 50 looper seconds. The final assertion
        // fails the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static int insertRow(String name, String packageName, String activityName, String category,
                         int isShortcut, int isWidget, int widgetId, String description) {
        // Fills a ShortcutItem with the given fields and returns the int that ShortcutItem.insert
        // gives. The shortcut and widget flags are ints, as the setters take them.
        ShortcutItem item = new ShortcutItem();
        item.setShortcutName(name);
        item.setPackageName(packageName);
        item.setActivityName(activityName);
        item.setCategory(category);
        item.setIsShortcut(isShortcut);
        item.setIsWidget(isWidget);
        item.setWidgetId(widgetId);
        item.setDescription(description);
        return ShortcutItem.insert(item);
    }
}
