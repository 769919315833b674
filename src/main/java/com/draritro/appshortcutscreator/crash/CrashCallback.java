/*
 * Hook that receives a crash together with the activity to report it on.
 */
package com.draritro.appshortcutscreator.crash;

import android.app.Activity;

public abstract class CrashCallback {

    public abstract void onCrash(Throwable throwable, Activity activity);
}
