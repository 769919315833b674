/*
 * Robolectric tests for home-screen widgets, using ShadowAppWidgetManager to create widget ids and
 * read the views drawn for them. setUp installs a fake calculator app whose first activity is the
 * launcher. The first test walks the configure flow from the widget intent through the home grid
 * and the editor, then checks the result handed back and the drawn widget. The second test saves
 * rows tied to widget ids and expects them redrawn when a boot broadcast starts
 * WidgetUpdateService and the test runs it.
 */
package com.draritro.appshortcutscreator;

import static com.draritro.appshortcutscreator.TestSupport.idle;
import static com.draritro.appshortcutscreator.TestSupport.insertRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestSupport.setUpApp();
        TestSupport.installApp("com.example.calc", "Calculator", "com.example.calc.Main", "com.example.calc.History");
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * getViewFor gives the view inflated from the widget's current remote views, so the label
     * shows the last update.
     */
    private String label(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.txtAppName)).getText().toString();
    }

    /**
     * Clicking the icon fires the pending intent set on the widget view; the idle lets the start
     * get recorded before it is read.
     */
    private Intent click(int widgetId) {
        widgets.getViewFor(widgetId).findViewById(R.id.imgAppIcon).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void configuringAWidgetDrawsItAndReturnsItsId() {
        // createWidget binds a new id to ShortcutWidgetProvider with the given layout, and that id
        // rides in the configure intent.
        int widgetId = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.widget_layout);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        MainDrawerActivity main = TestSupport.launch(configure);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // The later component check shows the item at position 1 is the calculator's launcher
        // activity.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppActivity editor = EditorTest.openEditor(shadowOf(main).getNextStartedActivity());
        EditorTest.create(editor, "Calc");

        // The configure screen has to hand back RESULT_OK with the same widget id in the result
        // intent, and both activities have to finish.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(widgetId, shadowOf(main).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(main.isFinishing());
        assertTrue(editor.isFinishing());
        assertEquals("Calc", label(widgetId));
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.Main"), click(widgetId).getComponent());
        // Configuring a widget pins no shortcut; only the later ordinary launch does.
        assertTrue(EditorTest.pinned().isEmpty());

        // A later launch from the launcher pins again and leaves the widget as it was.
        TestSupport.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        EditorTest.create(EditorTest.openEditor(EditorTest.appExtras()), "Sums");
        assertEquals("Sums", EditorTest.pinned().get(0).getShortLabel().toString());
        // Pinning "Sums" from a normal launch leaves the widget's "Calc" label unchanged.
        assertEquals("Calc", label(widgetId));
    }

    @Test
    public void savedWidgetsAreDrawnAgainAfterBoot() {
        EditorTest.openShortcutEditor();
        // The string saved under shortcutIntentKey by opening the shortcut editor becomes the
        // description of the "Sum" row, and clicking that widget must fire action
        // com.example.calc.SUM.
        String bundle = myApplication.prefs.getString(ActivityListFragment.shortcutIntentKey, "");
        int activityWidget = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.widget_layout);
        int shortcutWidget = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.widget_layout);
        insertRow("Calc history", "com.example.calc", "com.example.calc.History", "activity", 1, 1, activityWidget, "");
        insertRow("Sum", "com.example.calc", "", "shortcut", 0, 1, shortcutWidget, bundle);
        int uninstalledWidget = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.widget_layout);
        // com.example.gone is never installed, yet its widget must still show its saved name.
        insertRow("Gone", "com.example.gone", "", "app", 1, 1, uninstalledWidget, "");
        // Activities started while opening the shortcut editor are dropped, so later clicks read
        // only the widget intents.
        shadowOf(app).clearNextStartedActivities();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), service.getComponent().getClassName());
        // The broadcast only records the service start, so the test builds the service from that
        // intent and runs onStartCommand itself with flags 0 and start id 1.
        Robolectric.buildService(WidgetUpdateService.class, service).create().startCommand(0, 1);

        assertEquals("Calc history", label(activityWidget));
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.History"), click(activityWidget).getComponent());
        assertEquals("Sum", label(shortcutWidget));
        assertEquals("com.example.calc.SUM", click(shortcutWidget).getAction());
        assertEquals("Gone", label(uninstalledWidget));

        // A widget id with no saved entry is left as it is.
        int unsaved = widgets.createWidget(ShortcutWidgetProvider.class, R.layout.widget_layout);
        // No assertion follows: updating an id with no saved row only has to finish without
        // throwing.
        ShortcutWidgetProvider.updateWidget(app, AppWidgetManager.getInstance(app), unsaved);
    }
}
