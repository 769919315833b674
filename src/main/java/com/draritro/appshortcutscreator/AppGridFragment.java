/*
 * Shows installed apps in a four-column grid that loads through an AppLoader, filters from a
 * search box and reloads on pull-to-refresh. onCreateView builds the grid with an empty adapter,
 * starts the spinner and starts loader 1 on the activity's LoaderManager. onLoadFinished passes
 * the result through onAppsLoaded into the adapter and stops the spinner. The search menu's text
 * listener drives the adapter's filter, and tapping a cell opens AppActivity for that app.
 * favoriteOnly, read from the "FAVORITE" argument, must be set before the loader is created, since
 * onCreateLoader hands it to AppLoader.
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
import com.draritro.appshortcutscreator.adapters.AppListAdapter;
import com.draritro.appshortcutscreator.loaders.AppLoader;
import com.draritro.appshortcutscreator.model.AppEntry;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class AppGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, ItemClickListener {
    private PullToRefreshView refreshView;
    RecyclerView recyclerView;
    private AppListAdapter adapter;

    @Override
    public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
        // favoriteOnly is read only when the loader is built, so a later change to the field takes
        // effect only after the loader is destroyed or restarted.
        return new AppLoader(getActivity(), myApplication.getInstance().getDataHolder(), favoriteOnly);
    }

    /**
     * Replaces the adapter's items with the loaded list and ends the spinner started in
     * onCreateView or by a pull.
     */
    public void onAppsLoaded(Loader<List<AppEntry>> loader, List<AppEntry> apps) {
        adapter.replaceItems(apps);
        refreshView.setRefreshing(false);
    }

    /**
     * The scene-transition call below is reached only on Lollipop or later, which the version
     * check ensures, so the lint warning is suppressed.
     */
    @SuppressLint("NewApi")
    @Override
    public void onItemClick(View view, int position) {
        ImageView icon = (ImageView) view.findViewById(R.id.appIcon);
        Activity currentActivity = getActivity();
        Intent intent = new Intent(currentActivity, AppActivity.class);
        // Both extras come from the adapter's item at the clicked position and are passed under
        // the keys "appname" and "packagename".
        intent.putExtra("appname", adapter.getItems().get(position).getLabel());
        intent.putExtra("packagename", adapter.getItems().get(position).getPackageName());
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

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // An empty query filters with "", which every string contains, so the whole list comes
            // back; any other query is lowercased first. Returning false leaves the SearchView's
            // default handling in place.
            if (query.isEmpty()) {
                adapter.getFilter().filter("");
            } else {
                adapter.getFilter().filter(query.toLowerCase());
            }
            return false;
        }
    };

    GridLayoutManager layoutManager;
    boolean favoriteOnly = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops an earlier inflation, from this or another fragment, from leaving a
        // second search item in the menu.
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
        // Must be set before initLoader below, because onCreateLoader reads it.
        if (getArguments() != null)
            favoriteOnly = getArguments().getBoolean("FAVORITE", false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Four cells per row.
        layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AppListAdapter(this, new ArrayList<AppEntry>());
        recyclerView.setAdapter(adapter);
        refreshView.setRefreshing(true);
        // Destroying loader 1 first makes initLoader call onCreateLoader with this fragment and
        // its current favoriteOnly instead of reusing a loader the activity already holds under
        // that id; ShortcutGridFragment uses the same id on the same LoaderManager.
        getActivity().getLoaderManager().destroyLoader(1);
        getActivity().getLoaderManager().initLoader(1, null, this);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload the list after a short delay
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached during the 2000 ms delay; getActivity() is
                        // then null and the reload is skipped.
                        if (getActivity() != null)
                            getActivity().getLoaderManager().restartLoader(1, null, AppGridFragment.this);
                    }
                }, 2000);
            }
        });

        return rootView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: AppLoader delivers a List of AppEntry.
        onAppsLoaded(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the grid so it shows nothing from data the loader no longer holds.
        adapter.clearItems();
    }
}
