/*
 * On each start, redraws the widget of every history row with a non-zero widget id through
 * ShortcutWidgetProvider.updateWidget, then stops itself. START_NOT_STICKY keeps the system from
 * restarting the service after it is killed.
 */
package com.draritro.appshortcutscreator;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.draritro.appshortcutscreator.data.ShortcutItem;

/**
 * Draws every saved widget again, then stops.
 */
public class WidgetUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (ShortcutItem item : ShortcutItem.getAll()) {
            // Rows created outside widget configuration carry widget id 0 and are skipped.
            if (item.getWidgetId() != 0) {
                ShortcutWidgetProvider.updateWidget(this, appWidgetManager, item.getWidgetId());
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
