/*
 * Launches MainDrawerActivity once with the first-run flag off and checks its start screen: drawer
 * layout, toolbar title, two tabs with "Installed Apps" first, and a started WidgetUpdateService.
 * Unlike the other tests, it skips TestSupport.setUpApp, so AsyncTasks keep their default
 * executor.
 */
package com.draritro.appshortcutscreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsDrawerToolbarAndHomeTabs() {
        // commit writes synchronously, so the flag is stored before the activity is built.
        myApplication.prefs.edit().putBoolean("isfirsttime", false).commit();
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertEquals("App Shortcuts Creator", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Installed Apps", tabs.getTabAt(0).getText().toString());
        // Starting a service is recorded on the application shadow; here the oldest recorded start
        // must be WidgetUpdateService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), service.getComponent().getClassName());
    }
}
