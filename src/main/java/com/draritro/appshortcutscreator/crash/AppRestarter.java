package com.draritro.appshortcutscreator.crash;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app again from its launch activity in a new, cleared task.
 */
public class AppRestarter {

    public static void restart(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
