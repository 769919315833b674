/*
 * Sets up process-wide statics when the app starts: the package manager, default preferences, the
 * active icon pack and the icon layer's shape and color. Other classes read these fields directly,
 * so they are valid only after onCreate has run.
 */
package com.draritro.appshortcutscreator;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.draritro.appshortcutscreator.data.holder.DataHolder;
import com.draritro.appshortcutscreator.crash.CrashCallback;
import com.draritro.appshortcutscreator.crash.CrashHandler;

public class myApplication extends Application {
    public static int iconLayerShape;
    public static int iconLayerColor;
    public static IconPack iconPack;
    public static PackageManager packageManager;
    public static SharedPreferences prefs;
    public static Bitmap placeholderIcon;
    public static Context appContext;
    private static myApplication instance;
    public static Activity currentActivity;
    private DataHolder dataHolder;

    public static myApplication getInstance() {
        return instance;
    }

    public static Drawable getAppIcon(String packageName) {
        try {
            return packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void loadShape() {
        // The default is the circle shape's drawable id; the stored value goes through
        // ShortcutHelper.shapeResource before it is used.
        iconLayerShape = ShortcutHelper.shapeResource(prefs.getInt("iconlayershape", R.drawable.icn_shape_circle));
    }

    public static void loadColor() {
        iconLayerColor = prefs.getInt("iconlayercolor", appContext.getResources().getColor(R.color.colorAccent));
    }

    public static void initIconPack() {
        iconPack = new IconPack(appContext, prefs.getString("iconpack", ""));
    }

    /**
     * Rebuilds from the current iconpack preference; code that still holds the previous instance
     * keeps using the old pack.
     */
    public static void resetIconPack() {
        iconPack = new IconPack(appContext, prefs.getString("iconpack", ""));
    }

    public DataHolder getDataHolder() {
        return dataHolder;
    }

    @Override
    public void onCreate() {
        // The crash handler is installed before super.onCreate, and its callback does nothing.
        CrashHandler.install(this, new CrashCallback() {
            @Override
            public void onCrash(Throwable throwable, Activity activity) {
            }
        });
        super.onCreate();
        appContext = getApplicationContext();
        packageManager = appContext.getPackageManager();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        instance = this;
        dataHolder = new DataHolder(this);
        // Must come after the prefs and appContext assignments, which all three loaders read;
        // IconPack also uses the static packageManager when it looks up icons.
        initIconPack();
        loadShape();
        loadColor();
    }

}
