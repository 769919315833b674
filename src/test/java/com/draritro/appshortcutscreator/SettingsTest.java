/*
 * Robolectric checks for the settings screen of MainDrawerActivity, driven entirely by clicks on
 * view ids. setUp prepares the app through TestSupport, launches the activity, switches it to the
 * settings screen and then empties the queue of started activities. Each test then reads what a
 * click left behind: stored preferences, the intent it started, database rows, files in the icon
 * directory or the latest dialog.
 */
package com.draritro.appshortcutscreator;

import static com.draritro.appshortcutscreator.TestSupport.idle;
import static com.draritro.appshortcutscreator.TestSupport.insertRow;
import static com.draritro.appshortcutscreator.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.draritro.appshortcutscreator.data.ShortcutItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private MainDrawerActivity activity;

    @Before
    public void setUp() {
        TestSupport.setUpApp();
        app = RuntimeEnvironment.getApplication();
        activity = launch(new Intent());
        activity.showSelectedScreen(R.id.nav_settings);
        idle();
        // Activities started while launching and switching screens are dropped here, so the first
        // click in a test reads its own intent rather than one left over from startup.
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Idling after the click lets work the click posted to the main looper run before the result
     * is read. getNextStartedActivity removes the oldest recorded intent and gives null when none
     * was started, so a click that opens nothing returns null.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theSwitchesStoreTheirSettingsAndTakeEffect() {
        // The theme row stores "theme" as true and restarts MainDrawerActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, which the flag mask test checks.
        Intent restart = click(R.id.viewTheme);
        assertTrue(myApplication.prefs.getBoolean("theme", false));
        assertEquals(MainDrawerActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        TypedValue light = new TypedValue();
        // Launching the restart intent builds a fresh activity that picks up the stored
        // preference; a resolved isLightTheme with data 0 means false, so the new activity has a
        // dark theme.
        launch(restart).getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);

        // Both the row and its checkbox toggle the same key: the first click stores false, which
        // the lookup shows by ignoring its default of true, and the second click stores true
        // again.
        click(R.id.viewEnableWheelColorPicker);
        assertFalse(myApplication.prefs.getBoolean("isWheelcolorpicker", true));
        click(R.id.chkEnableWheelColorPicker);
        assertTrue(myApplication.prefs.getBoolean("isWheelcolorpicker", false));

        // After labels are hidden, the home grid is opened and its first item's label view must be
        // GONE, so the grid needs at least one child for the lookup to work.
        click(R.id.chkShowLabel);
        assertFalse(myApplication.prefs.getBoolean("pref_showlabel", true));
        activity.showSelectedScreen(R.id.nav_home);
        idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.txtAppLabel).getVisibility());
    }

    @Test
    public void clearHistoryRemovesTheHistoryRowsAndIcons() throws Exception {
        // One history row in category "app" and one favorite row in category "shortcut_favorite"
        // are inserted, so clearing can be checked to keep favorites.
        insertRow("My calc", "com.example.calc", "", "app", 1, 1, 0, "");
        insertRow("Fav note", "com.example.notes", "", "shortcut_favorite", 0, 0, 0, "");
        // The icon directory is app-private, and createNewFile returning true proves the file did
        // not exist before the clear.
        File icons = app.getDir("icon_history", Context.MODE_PRIVATE);
        assertTrue(new File(icons, "icon_history_1.png").createNewFile());

        click(R.id.viewClearHistory);
        // After the clear, getAll is empty while the favorite row survives, and the icon directory
        // holds no files at all.
        assertTrue(ShortcutItem.getAll().isEmpty());
        assertEquals(1, ShortcutItem.getFavorites().size());
        assertEquals(0, icons.list().length);
    }

    @Test
    public void theOutwardRowsAndMenuSendTheirIntents() {
        // Share wraps an ACTION_SEND intent in a chooser; the inner intent is read from
        // EXTRA_INTENT and carries the store page plus this app's package name as its text.
        Intent share = click(R.id.viewShare);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShortcutHelper.STORE_PAGE + app.getPackageName(), sent.getStringExtra(Intent.EXTRA_TEXT));

        // Rating also records "isRateclicked" as true, besides opening the store page for this
        // package.
        assertEquals(ShortcutHelper.STORE_PAGE + app.getPackageName(), click(R.id.viewRate).getDataString());
        assertTrue(myApplication.prefs.getBoolean("isRateclicked", false));
        assertEquals(ShortcutHelper.DEVELOPER_PAGE, click(R.id.viewMoreApps).getDataString());
        Intent feedback = click(R.id.viewSuggestions);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:" + ShortcutHelper.FEEDBACK_ADDRESS, feedback.getDataString());
        assertEquals("App Shortcuts Creator", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(ShortcutHelper.STORE_PAGE + "com.example.appshortcuts", click(R.id.viewAds).getDataString());
        assertEquals(ShortcutHelper.STORE_PAGE + "com.example.appssalesfree", click(R.id.imgAd1).getDataString());

        // The options menu items start the same intents as the rows; each is read straight from
        // the application shadow because the click helper is not used here.
        shadowOf(activity).clickMenuItem(R.id.menu_RateApp);
        assertEquals(ShortcutHelper.STORE_PAGE + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_moreapps);
        assertEquals(ShortcutHelper.DEVELOPER_PAGE, shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_Feedback);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(app).getNextStartedActivity().getAction());

        click(R.id.viewCreditNotes);
        // The credits row opens an AlertDialog, found as the latest dialog shown; its message must
        // name HoloColorPicker.
        AlertDialog credits = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) credits.findViewById(android.R.id.message)).getText().toString().contains("HoloColorPicker"));
    }
}
