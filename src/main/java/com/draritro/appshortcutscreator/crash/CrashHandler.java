/*
 * Routes uncaught exceptions, and exceptions a LooperCrashGuard catches while dispatching
 * main-looper messages, to one handler. The handler reports each one on the activity that was last
 * created or resumed. An anonymous lifecycle listener keeps that activity reference current and
 * clears it when that same activity is destroyed. On a crash, the report is posted to that
 * activity's UI thread. A registered CrashCallback receives the throwable; otherwise a dialog
 * offers a restart through AppRestarter. Every crash is also logged with the crashing thread's
 * name.
 */
package com.draritro.appshortcutscreator.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Optional; when null, the built-in crash dialog is shown instead.
     */
    private CrashCallback crashCallback;

    /**
     * Written by the lifecycle callbacks on the main thread and read from whichever thread
     * crashes.
     */
    private Activity activity;

    /**
     * Registered by install; if it is not registered, nothing ever sets activity.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            CrashHandler.this.activity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            CrashHandler.this.activity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only when the destroyed activity is the tracked one. If an
            // older activity is destroyed after a newer one resumed, the newer reference is kept.
            if (CrashHandler.this.activity == activity) {
                CrashHandler.this.activity = null;
            }
        }
    };

    /**
     * Makes a handler with the callback the default for uncaught exceptions and for a
     * LooperCrashGuard, and lets it follow the application's current activity. With no activity
     * left, a crash is only logged.
     */
    public static void install(Application application, CrashCallback callback) {
        CrashHandler handler = new CrashHandler();
        handler.setCrashCallback(callback);
        application.registerActivityLifecycleCallbacks(handler.getLifecycleCallbacks());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        LooperCrashGuard.setDefaultHandler(handler);
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    public void setCrashCallback(CrashCallback crashCallback) {
        this.crashCallback = crashCallback;
    }

    @Override
    public void uncaughtException(Thread t, final Throwable e) {
        // Posted to the UI thread because the crashing thread may be a background thread and the
        // dialog must be built on the UI thread. The runnable reads the activity field when it
        // runs, not when it is posted.
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (crashCallback != null) {
                    crashCallback.onCrash(e, activity);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Crash");
                    alertDialog.setMessage(e.getMessage());
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Recover", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppRestarter.restart(activity);
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        // Runs on the crashing thread straight away, even when no activity is tracked and no
        // report is shown.
        Log.e("FireCrasher.err", t.getName(), e);
    }
}
