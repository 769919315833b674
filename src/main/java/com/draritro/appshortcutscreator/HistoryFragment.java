/*
 * Shows saved shortcut history as a four-column grid with pull-to-refresh and a search filter, and
 * opens AppActivity for a tapped entry. The grid starts from ShortcutItem.getAll(). An AppsLoader,
 * run through the activity's LoaderManager under id 1, then replaces those items via
 * onLoadFinished and showApps, which also stops the refresh spinner. Pulling down restarts the
 * same loader after a delay.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draritro.appshortcutscreator.adapters.HistoryListAdapter;
import com.draritro.appshortcutscreator.adapters.ItemClickListener;
import com.draritro.appshortcutscreator.loaders.AppsLoader;
import com.draritro.appshortcutscreator.data.ShortcutItem;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.List;

public class HistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<ShortcutItem>>, ItemClickListener
{
    private GridLayoutManager layoutManager;
    private PullToRefreshView refreshLayout;
    /**
     * Owns the displayed list. The loader callbacks, the search listener and the click handler all
     * read or replace its items, so it must be created in onCreateView before any of them run.
     */
    private HistoryListAdapter appsAdapter;

    /**
     * Only onQueryTextChange acts. It lowercases non-empty text before filtering the adapter, and passes an empty
     * string for an empty query so every item shows again. Both methods return false, which leaves
     * the search view's own handling in place.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (query.isEmpty()) {
                appsAdapter.getFilter().filter("");
            } else {
                appsAdapter.getFilter().filter(query.toLowerCase());
            }
            return false;
        }
    };

    /**
     * Runs once per finished load, and the loader argument is not used. Turning refreshing off
     * here ends both the spinner started in onCreateView and the one from a pull gesture.
     */
    public void showApps(Loader<List<ShortcutItem>> loader, List<ShortcutItem> appInfos)
    {
        refreshLayout.setRefreshing(false);
        appsAdapter.replaceItems(appInfos);
    }

    @Override
    @SuppressLint("NewApi")
    public void onItemClick(View view, int position) {
        ImageView icon = (ImageView) view.findViewById(R.id.appIcon);
        Activity activity = getActivity();

        Intent intent = new Intent(activity, AppActivity.class);
        // position must index the adapter's current items list; the extras give AppActivity the
        // package, activity, label and history id.
        ShortcutItem current = appsAdapter.getItems().get(position);
        intent.putExtra("packagename",current.getPackageName());
        intent.putExtra("activityname",current.getActivityName());
        intent.putExtra("appname",current.getShortcutName());
        intent.putExtra("historyid",current.getId());
        if (current.getIsShortcut() == 0) {
            intent.putExtra("isShortcut", true);
        }

        // Scene transitions need API 21, with the tapped icon as the shared element; older
        // releases get a slide-in animation applied right after the start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,  icon, activity.getResources().getString(R.string.transition_app_icon));
            activity.startActivity(intent, options.toBundle() );
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public Loader<List<ShortcutItem>> onCreateLoader(int id, Bundle args) {
        return new AppsLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<List<ShortcutItem>> loader) {
        appsAdapter.clearItems();
    }

    @Override
    public void onLoadFinished(Loader<List<ShortcutItem>> loader, List<ShortcutItem> data)
    {
        showApps(loader,data);
    }
    //***** View Menu*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.search_menu, menu);

        SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(searchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_recycler_view, container, false);

        refreshLayout=(PullToRefreshView)layout.findViewById(R.id.pull_to_refresh);

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

        layoutManager = new GridLayoutManager(getActivity(),4);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setRefreshing(true);

        // Seeding with ShortcutItem.getAll() puts history on screen before the loader delivers its
        // list.
        appsAdapter = new HistoryListAdapter(this,ShortcutItem.getAll());
        recyclerView.setAdapter(appsAdapter);

        // This LoaderManager belongs to the activity and is shared with other fragments that use
        // id 1. Destroying first makes initLoader build a new AppsLoader with this fragment's
        // callbacks instead of reusing a leftover loader.
        getActivity().getLoaderManager().destroyLoader(1);
        getActivity().getLoaderManager().initLoader(1, null, this);

        refreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Waits 2000 ms, then restarts loader 1. The reload ends in onLoadFinished, which
                // stops the refresh.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().getLoaderManager().restartLoader(1, null, HistoryFragment.this);//refresh list
                    }
                }, 2000);
            }
        });

        return layout;
    }

}
