/*
 * Starts WidgetUpdateService on any broadcast this receiver gets, without checking the intent's
 * action, so widget updating runs again after startup.
 */
package com.draritro.appshortcutscreator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Intent serviceIntent = new Intent(context, WidgetUpdateService.class);
    context.startService(serviceIntent);
  }
}
