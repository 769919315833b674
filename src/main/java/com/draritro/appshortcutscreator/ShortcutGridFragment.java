/*
 * Shows saved shortcuts in a four-column grid that loads through a ShortcutLoader, filters from a
 * search box and reloads on pull-to-refresh. onCreateView builds the grid with an adapter that
 * starts from ShortcutItem.getAll(), starts the spinner and starts loader 1 on the activity's
 * LoaderManager. onLoadFinished hands the result to onAppsLoaded, which stops the spinner and
 * swaps the adapter's items. Tapping a cell opens AppActivity with that shortcut's package,
 * activity, name and id, and marks it as a shortcut when its category is "shortcut_favorite".
 */
package com.draritro.appshortcutscreator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draritro.appshortcutscreator.adapters.ItemClickListener;
import com.draritro.appshortcutscreator.adapters.HistoryListAdapter;
import com.draritro.appshortcutscreator.data.ShortcutItem;
import com.draritro.appshortcutscreator.loaders.ShortcutLoader;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.List;

public class ShortcutGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, ItemClickListener {
    private PullToRefreshView refreshView;
    private HistoryListAdapter adapter;
    private GridLayoutManager layoutManager;

    @Override
    public Loader<List<ShortcutItem>> onCreateLoader(int id, Bundle args) {
        // Unlike the app loaders, this one takes no favourites flag; it gets only the activity.
        return new ShortcutLoader(getActivity());
    }

    /**
     * Stops the spinner and replaces the adapter's items with the loaded shortcuts.
     */
    public void onAppsLoaded(Loader<List<ShortcutItem>> loader, List<ShortcutItem> apps) {
        refreshView.setRefreshing(false);
        adapter.replaceItems(apps);
    }

    /**
     * The scene-transition call is reached only on Lollipop or later, which the version check
     * ensures.
     */
    @SuppressLint("NewApi")
    @Override
    public void onItemClick(View view, int position) {
        ImageView icon = (ImageView) view.findViewById(R.id.appIcon);
        Activity currentActivity = getActivity();
        Intent intent = new Intent(currentActivity, AppActivity.class);
        // The item is taken from the adapter's list at the clicked position, and its id goes along
        // under "historyid".
        ShortcutItem item = adapter.getItems().get(position);
        intent.putExtra("packagename", item.getPackageName());
        intent.putExtra("activityname", item.getActivityName());
        intent.putExtra("appname", item.getShortcutName());
        intent.putExtra("historyid", item.getId());
        // The comparison ignores case, so "Shortcut_Favorite" also sets "isShortcut"; other
        // categories leave the extra unset.
        if (item.getCategory().equalsIgnoreCase("shortcut_favorite")) {
            intent.putExtra("isShortcut", true);
        }
        // On Lollipop and later the tapped icon is shared with the new screen under the transition
        // name from resources; older versions get a slide-in and fade animation instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionName = currentActivity.getResources().getString(R.string.transition_app_icon);
            ActivityOptions transitionActivity = ActivityOptions.makeSceneTransitionAnimation(currentActivity, icon, transitionName);
            currentActivity.startActivity(intent, transitionActivity.toBundle());
        } else {
            currentActivity.startActivity(intent);
            currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface hands data over as Object; it is cast to the List that
        // ShortcutLoader produces.
        onAppsLoaded(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the grid so it shows nothing from data the loader no longer holds.
        adapter.clearItems();
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // An empty query filters with "", which every string contains, so the whole list comes
            // back; other queries are lowercased first.
            if (query.isEmpty()) {
                adapter.getFilter().filter("");
            } else {
                adapter.getFilter().filter(query.toLowerCase());
            }
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops an earlier inflation from leaving a second search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
        sv.setOnQueryTextListener(queryListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_view, container, false);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        refreshView.setRefreshing(true);
        // The adapter starts from ShortcutItem.getAll(), so items can show before the loader
        // returns and replaces them.
        adapter = new HistoryListAdapter(this, ShortcutItem.getAll());
        recyclerView.setAdapter(adapter);
        // Destroying loader 1 first makes initLoader build a ShortcutLoader through this
        // fragment's onCreateLoader instead of reusing the loader AppGridFragment registers on the
        // same activity LoaderManager under the same id.
        getActivity().getLoaderManager().destroyLoader(1);
        getActivity().getLoaderManager().initLoader(1, null, this);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload the list after a short delay
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached during the 2000 ms delay; getActivity()
                        // then returns null and the reload is skipped.
                        if (getActivity() != null)
                            getActivity().getLoaderManager().restartLoader(1, null, ShortcutGridFragment.this);
                    }
                }, 2000);
            }
        });
        return rootView;
    }
}
