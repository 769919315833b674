package com.draritro.appshortcutscreator.util;

import android.app.Activity;

import com.draritro.appshortcutscreator.R;
import com.draritro.appshortcutscreator.ShortcutHelper;
import com.draritro.appshortcutscreator.myApplication;

/**
 * Sets the shared state that the screens read once the first activity is up.
 */
public class AppInitializer {

    public static void initialize(Activity activity) {
        myApplication.placeholderIcon = ShortcutHelper.drawableToBitmap(activity.getResources().getDrawable(R.mipmap.ic_launcher));
    }
}
