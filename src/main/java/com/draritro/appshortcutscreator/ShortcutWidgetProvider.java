/*
 * Builds the RemoteViews for one home-screen widget from the ShortcutItem linked to its id: name,
 * saved history icon and a tap intent. The tap target comes from one of three sources: an explicit
 * package and activity, a shortcut intent stored as a Base64 marshalled bundle in the description,
 * or the package's launch intent. The system's periodic onUpdate does nothing here, so the views
 * change only when updateWidget is called.
 */
package com.draritro.appshortcutscreator;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.widget.RemoteViews;

import com.draritro.appshortcutscreator.data.ShortcutItem;

public class ShortcutWidgetProvider extends AppWidgetProvider {

  public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                  int appWidgetId) {
    // A widget with no linked item is left untouched.
    ShortcutItem selectedItem = ShortcutItem.getByWidgetId(appWidgetId);
    if (selectedItem != null) {
      RemoteViews rvViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
      // set name of shortcut
      rvViews.setTextViewText(R.id.txtAppName, selectedItem.getShortcutName());

      // load icon
      String iconOfSelectedApp = "icon_history_" + selectedItem.getId() + ".png";
      Bitmap bmpIcon = AppActivity.loadHistoryIcon(iconOfSelectedApp);
      rvViews.setImageViewBitmap(R.id.imgAppIcon, bmpIcon);
      Intent open = new Intent();

      // Explicit activity names win only for items whose isShortcut is nonzero, and nonzero items
      // with an empty name fall through to the launch-intent branch.
      if ((selectedItem.getActivityName().length() > 0) && (selectedItem.getIsShortcut() != 0)) {
        open.setComponent(new ComponentName(selectedItem.getPackageName(), selectedItem.getActivityName()));
      } else if (selectedItem.getIsShortcut() == 0) {
        // created directly from a shortcut intent stored as a marshalled bundle
        byte[] arr = Base64.decode(selectedItem.getDescription(), Base64.DEFAULT);
        // An empty decoded array leaves open as a blank intent, while malformed Base64 makes
        // Base64.decode throw IllegalArgumentException.
        if (arr.length > 0) {
          Bundle bu = new Bundle();
          Parcel par = Parcel.obtain();
          par.unmarshall(arr, 0, arr.length);
          // The data position is rewound after unmarshall so readFromParcel reads from the start
          // of the bytes.
          par.setDataPosition(0);
          bu.readFromParcel(par);
          par.recycle();
          Intent temp = new Intent();
          temp.putExtras(bu);

          open = (Intent) temp.getExtras().get(Intent.EXTRA_SHORTCUT_INTENT);
          temp.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
          rvViews.setImageViewBitmap(R.id.imgAppIcon, bmpIcon);

        }

      } else {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(selectedItem.getPackageName());
        // A package with no launch intent leaves open blank, so a tap opens nothing specific.
        if (launchIntent != null)
          open.setComponent(launchIntent.getComponent());
      }
      // Using appWidgetId as the request code keeps each widget's PendingIntent separate, and
      // FLAG_UPDATE_CURRENT swaps in the latest intent contents.
      rvViews.setOnClickPendingIntent(R.id.imgAppIcon, PendingIntent.getActivity(context, appWidgetId, open,
        PendingIntent.FLAG_UPDATE_CURRENT));
      appWidgetManager.updateAppWidget(appWidgetId, rvViews);
    }
  }

  /**
   * System update broadcasts are ignored, so widgets are not redrawn here.
   */
  @Override
  public void onUpdate(Context context,
                       AppWidgetManager appWidgetManager, int[] appWidgetIds) {
  }
}
