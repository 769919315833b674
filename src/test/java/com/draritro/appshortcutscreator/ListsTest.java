/*
 * Robolectric tests of the lists on the main screen: the installed-apps grid, the activities
 * grouped by app, the shortcut providers, history and favourites. For each list they check what is
 * shown, that search text filters it, and that a pull to refresh picks up new apps or rows after
 * the 2000 ms delay. They also check that tapping an entry starts the editor or the provider with
 * the expected extras. Calculator, with two activities, and Notes are installed before each test,
 * and the app's own entry appears in the lists as well.
 */
package com.draritro.appshortcutscreator;

import static com.draritro.appshortcutscreator.TestSupport.idle;
import static com.draritro.appshortcutscreator.TestSupport.installApp;
import static com.draritro.appshortcutscreator.TestSupport.insertRow;
import static com.draritro.appshortcutscreator.TestSupport.launch;
import static com.draritro.appshortcutscreator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void setUp() {
        TestSupport.setUpApp();
        installApp("com.example.calc", "Calculator", "com.example.calc.Main", "com.example.calc.History");
        installApp("com.example.notes", "Notes", "com.example.notes.Main");
    }

    /**
     * Reads only the child views currently attached to the list, and skips labels that are not
     * visible.
     */
    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.txtAppLabel);
            if (label.getVisibility() == View.VISIBLE) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }

    /**
     * Typing the query without submitting it (false) is enough to filter; callers then wait for
     * the filtered labels with waitFor.
     */
    private static void search(Activity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    /**
     * Pulls the list down; the screen reloads it 2000 ms later.
     */
    private static void pull(View refreshView) throws Exception {
        // The listener is read from SwipeRefreshLayout's private mListener field, so a refresh can
        // start without a touch gesture; this depends on that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshView)).onRefresh();
    }

    private static void reloaded() {
        // Advancing the main looper clock by 2 s lets the 2000 ms reload fire; idle() then runs
        // the work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
    }

    private static Intent tap(Activity activity, RecyclerView list, int position) {
        // The position must be bound on screen, because findViewHolderForAdapterPosition returns
        // null otherwise.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void installedAppsAreListedSearchedAndOpenTheEditor() {
        MainDrawerActivity activity = launch(new Intent());
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Expected in alphabetical order, with the app's own entry included.
        assertEquals(List.of("App Shortcuts Creator", "Calculator", "Notes"), labels(grid));

        // An upper-case query still finds Notes.
        search(activity, "NOT");
        waitFor(() -> labels(grid).equals(List.of("Notes")));

        Intent editor = tap(activity, grid, 0);
        assertEquals(AppActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Notes", editor.getStringExtra("appname"));
        assertEquals("com.example.notes", editor.getStringExtra("packagename"));
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        MainDrawerActivity activity = launch(new Intent());
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // "a" matches App Shortcuts Creator and Calculator but not Notes.
        search(activity, "a");
        waitFor(() -> labels(grid).size() == 2);
        installApp("com.example.maps", "Maps", "com.example.maps.Main");
        pull(activity.findViewById(R.id.pull_to_refresh));
        reloaded();
        // After the reload all four apps show even though "a" is still typed and Notes does not
        // contain it; only a fresh query filters again.
        assertEquals(List.of("App Shortcuts Creator", "Calculator", "Maps", "Notes"), labels(grid));
        search(activity, "m");
        waitFor(() -> labels(grid).equals(List.of("Maps")));
    }

    @Test
    public void leavingAScreenWhileItWaitsToReloadIsSafe() throws Exception {
        MainDrawerActivity activity = launch(new Intent());
        // Each pull schedules a reload 2000 ms ahead, and the screen is replaced by About before
        // it fires. The test passes as long as the delayed reload does not throw.
        for (Fragment screen : List.of(new AppGridFragment(), new AppListFragment(), new ActivityListFragment(),
                new HistoryFragment(), new ShortcutGridFragment())) {
            pull(TestSupport.show(activity, screen).getView().findViewById(R.id.pull_to_refresh));
            TestSupport.show(activity, new AboutAppFragment());
            reloaded();
        }
    }

    @Test
    public void activitiesAreListedByAppExpandedSearchedAndOpenTheEditor() throws Exception {
        MainDrawerActivity activity = launch(new Intent());
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        idle();
        final ExpandableListView list = activity.findViewById(R.id.listView);
        // Three collapsed groups: the app itself, Calculator and Notes.
        assertEquals(3, list.getChildCount());

        search(activity, "calc");
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // Tapping the header expands the group, leaving three rows: the header and its two
        // activities, with History last.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertTrue(list.isGroupExpanded(0));
        assertEquals(3, list.getChildCount());
        TextView child = list.getChildAt(2).findViewById(R.id.textTitle);
        assertEquals("com.example.calc.History", child.getText().toString());

        list.getChildAt(2).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("com.example.calc.History", editor.getStringExtra("activityname"));
        assertEquals("com.example.calc", editor.getStringExtra("packagename"));
        assertEquals("Calculator", editor.getStringExtra("appname"));

        // The second tap closes the group with a fade: the group stays open while its child fades,
        // and it closes once the 300 ms delay has passed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Animation fade = list.getChildAt(1).getAnimation();
        Transformation alpha = new Transformation();
        // The first call fixes the animation's start time at 0, and the second time is far past
        // the end, so the final alpha is read, which must be 0.
        fade.getTransformation(0, alpha);
        fade.getTransformation(Long.MAX_VALUE / 2, alpha);
        assertEquals(0f, alpha.getAlpha(), 0f);
        assertTrue(list.isGroupExpanded(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(list.isGroupExpanded(0));

        installApp("com.example.maps", "Maps", "com.example.maps.Main");
        // The list's parent is the pull-to-refresh layout.
        pull((View) list.getParent());
        reloaded();
        search(activity, "maps");
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
    }

    @Test
    public void shortcutProvidersAreAskedForAShortcutThatOpensTheEditor() throws Exception {
        // Only Notes is a provider at this point, so only Notes is listed.
        TestSupport.addFilter(new ComponentName("com.example.notes", "com.example.notes.Main"),
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        MainDrawerActivity activity = launch(new Intent());
        ActivityListFragment fragment = TestSupport.show(activity, new ActivityListFragment());
        RecyclerView grid = fragment.recyclerView;
        assertEquals(List.of("Notes"), labels(grid));

        Intent request = tap(activity, grid, 0);
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, request.getAction());
        assertEquals("com.example.notes.Main", request.getComponent().getClassName());

        // The provider's answer carries an icon resource rather than a bitmap, and Notes is given
        // an application icon before the answer arrives.
        shadowOf(activity.getPackageManager()).setApplicationIcon("com.example.notes",
                new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, "New note");
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher));
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent("com.example.notes.NEW"));
        fragment.onActivityResult(ActivityListFragment.shortcutRequestCode, Activity.RESULT_OK, result);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("isShortcut", false));
        AppActivity shortcutEditor = EditorTest.openEditor(editor);
        assertEquals("New note", ((TextView) shortcutEditor.findViewById(R.id.txtShortcutLabel)).getText().toString());
        EditorTest.create(shortcutEditor, "New note");
        assertEquals("com.example.notes.NEW", EditorTest.pinned().get(0).getIntent().getAction());

        search(activity, "notes");
        waitFor(() -> labels(grid).equals(List.of("Notes")));
        // A second provider added after the first load only shows up after a pull and reload.
        TestSupport.addFilter(new ComponentName("com.example.calc", "com.example.calc.Main"),
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        pull(fragment.getView().findViewById(R.id.pull_to_refresh));
        reloaded();
        search(activity, "calc");
        waitFor(() -> labels(grid).equals(List.of("Calculator")));
    }

    @Test
    public void historyIsListedSearchedAndReopensItsEntry() throws Exception {
        insertRow("My calc", "com.example.calc", null, "app", 1, 1, 0, "");
        int shortcutRow = insertRow("New note", "com.example.notes", null, "shortcut", 0, 1, 0, "");
        insertRow("Fav note", "com.example.notes", null, "shortcut_favorite", 0, 0, 0, "");
        MainDrawerActivity activity = launch(new Intent());
        activity.showSelectedScreen(R.id.nav_History);
        idle();
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The shortcut_favorite row is left out of history, so two of the three rows are listed.
        assertEquals(List.of("My calc", "New note"), labels(grid));

        search(activity, "note");
        waitFor(() -> labels(grid).equals(List.of("New note")));
        insertRow("Sums", "com.example.calc", null, "app", 1, 1, 0, "");
        pull(activity.findViewById(R.id.pull_to_refresh));
        reloaded();
        search(activity, "sum");
        waitFor(() -> labels(grid).equals(List.of("Sums")));
        search(activity, "note");
        waitFor(() -> labels(grid).equals(List.of("New note")));

        Intent editor = tap(activity, grid, 0);
        // Tapping a history row passes the row id as historyid, and isShortcut true for a shortcut
        // row.
        assertEquals(shortcutRow, editor.getIntExtra("historyid", 0));
        assertEquals("New note", editor.getStringExtra("appname"));
        assertTrue(editor.getBooleanExtra("isShortcut", false));
    }

    @Test
    public void favouritesLimitTheTabsToTheStoredFavourites() {
        myApplication.prefs.edit().putString("favouriteApps", "com.example.notes;")
                .putString("favouriteActivitiesPackage", "com.example.calc;")
                .putString("favouriteActivities", "com.example.calc.History;").commit();
        // Note Lite's package is a prefix of the favourite com.example.notes, so it must not be
        // taken for a favourite.
        installApp("com.example.note", "Note Lite", "com.example.note.Main");
        int favourite = insertRow("Fav note", "com.example.notes", null, "shortcut_favorite", 0, 0, 0, "");
        insertRow("My calc", "com.example.calc", null, "app", 1, 1, 0, "");
        MainDrawerActivity activity = launch(new Intent());
        activity.showSelectedScreen(R.id.nav_Fav);
        idle();

        assertEquals(List.of("Notes"), labels((RecyclerView) activity.findViewById(R.id.recycler_view)));
        ExpandableListView activities = activity.findViewById(R.id.listView);
        // One group, Calculator, holding only the favourite History activity.
        assertEquals(1, activities.getCount());
        assertEquals(1, activities.getExpandableListAdapter().getChildrenCount(0));

        // With FAVORITE set, the shortcut grid lists only shortcut_favorite rows.
        Bundle favoriteOnly = new Bundle();
        favoriteOnly.putBoolean("FAVORITE", true);
        ShortcutGridFragment shortcuts = new ShortcutGridFragment();
        shortcuts.setArguments(favoriteOnly);
        TestSupport.show(activity, shortcuts);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(List.of("Fav note"), labels(grid));
        Intent editor = tap(activity, grid, 0);
        assertEquals(favourite, editor.getIntExtra("historyid", 0));
        assertTrue(editor.getBooleanExtra("isShortcut", false));
    }
}
