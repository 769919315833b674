/*
 * Robolectric tests of the main drawer screen. They check that each drawer item swaps in its
 * fragment, starts an activity, or finishes the screen. They also check two launch-time prompts
 * driven by stored preferences: the intro, which shows until its Done button is pressed and which
 * holds back the widget update service while shown, and the community invite, which stops showing
 * once its image has been clicked.
 */
package com.draritro.appshortcutscreator;

import static com.draritro.appshortcutscreator.TestSupport.idle;
import static com.draritro.appshortcutscreator.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * performIdentifierAction runs the item's handler as a tap would. The fragment in
     * content_frame is read only after idle(), once the fragment transaction has been carried out.
     */
    private Fragment select(MainDrawerActivity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(item, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachDrawerItemShowsItsScreen() {
        MainDrawerActivity activity = launch(new Intent());
        // Drops the activities started at launch, so that nextStarted returns only those started
        // by the drawer items below.
        shadowOf(app).clearNextStartedActivities();
        // The favourites screen is told apart from home only by its FAVORITE argument: true here,
        // false for nav_home at the end.
        assertTrue(select(activity, R.id.nav_Fav).getArguments().getBoolean("FAVORITE"));
        assertTrue(select(activity, R.id.nav_History) instanceof HistoryFragment);
        assertTrue(select(activity, R.id.nav_settings) instanceof SettingsFragment);
        Fragment about = select(activity, R.id.nav_about);
        assertEquals("App Shortcuts Creator\nVersion 1.0",
                ((TextView) about.getView().findViewById(R.id.txtAboutApp)).getText().toString());
        Fragment home = select(activity, R.id.nav_home);
        assertTrue(home instanceof MainTabsFragment);
        assertFalse(home.getArguments().getBoolean("FAVORITE"));

        // Help and More apps start activities instead of changing the content fragment.
        select(activity, R.id.nav_help);
        assertEquals(introActivity.class.getName(), nextStarted().getComponent().getClassName());
        select(activity, R.id.nav_moreapps);
        Intent moreApps = nextStarted();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals(ShortcutHelper.DEVELOPER_PAGE, moreApps.getDataString());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.viewJoinGPlus).performClick();
        assertEquals("https://promo-community.example/posts/", nextStarted().getDataString());
        select(activity, R.id.nav_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstLaunchOpensTheIntroUntilItIsLeft() {
        // Without the isfirsttime key, the launch counts as a first launch: it opens the intro and
        // starts no service.
        myApplication.prefs.edit().remove("isfirsttime").commit();
        launch(new Intent());
        assertEquals(introActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        introActivity intro = Robolectric.buildActivity(introActivity.class).setup().get();
        // Pressing Done must both finish the intro and store isfirsttime as false. The relaunch
        // below then starts no activity and starts WidgetUpdateService instead.
        intro.findViewById(R.id.btnIntroDone).performClick();
        assertTrue(intro.isFinishing());
        assertFalse(myApplication.prefs.getBoolean("isfirsttime", true));

        launch(new Intent());
        assertNull(nextStarted());
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theCommunityInviteShowsUntilItsImageIsClicked() {
        // isGPlusclicked set to false makes the launch open the invite.
        myApplication.prefs.edit().putBoolean("isGPlusclicked", false).commit();
        launch(new Intent());
        assertEquals(GoogleCommunityInviteActivity.class.getName(), nextStarted().getComponent().getClassName());

        GoogleCommunityInviteActivity invite = Robolectric.buildActivity(GoogleCommunityInviteActivity.class).setup().get();
        // The image click opens the community page. The close button only finishes the screen, so
        // a relaunch that starts nothing shows that the click alone stopped the invite.
        invite.findViewById(R.id.invite_friends_image).performClick();
        assertEquals("https://promo-community.example/posts/", nextStarted().getDataString());
        invite.findViewById(R.id.invite_friends_close).performClick();
        assertTrue(invite.isFinishing());

        launch(new Intent());
        assertNull(nextStarted());
    }
}
