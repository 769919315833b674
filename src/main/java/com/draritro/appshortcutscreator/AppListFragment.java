/*
 * Lists installed apps as expandable groups whose children are their activities, loaded through
 * AppListLoader and filtered by app label from the search box. onCreateView reads the "FAVORITE"
 * argument, starts the spinner, attaches an AppGroupAdapter with an empty list and starts loader 8
 * on the activity's LoaderManager. onLoadFinished hands the result to onAppsLoaded, which swaps
 * the adapter's list and refreshes it. Tapping a group toggles its animated expansion, and tapping
 * an activity row opens AppActivity with that activity's package, name and label. The adapter
 * keeps the full list aside on the first search after a load, so searches always run against the
 * whole list.
 */
package com.draritro.appshortcutscreator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.appshortcutscreator.applist.ActivityEntry;
import com.draritro.appshortcutscreator.applist.AppEntry;
import com.draritro.appshortcutscreator.applist.AppListLoader;
import com.draritro.appshortcutscreator.widgets.AnimatedExpandableListView;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    private PullToRefreshView refreshView;
    private AppGroupAdapter adapter;
    private AnimatedExpandableListView expandableList;
    boolean favoriteOnly = false;
    @Override
    public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
        // favoriteOnly is read only when the loader is built, so it must be set before initLoader
        // runs.
        return new AppListLoader(getActivity(), favoriteOnly);
    }

    /**
     * Stops the refresh spinner, hands the loaded list to the adapter and tells the list, since
     * setApps does not call notifyDataSetChanged itself.
     */
    public void onAppsLoaded(Loader<List<AppEntry>> loader, List<AppEntry> apps) {
        refreshView.setRefreshing(false);
        adapter.setApps(apps);
        adapter.notifyDataSetChanged();
    }



    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface hands data over as Object; it is cast to the List that
        // AppListLoader produces.
        onAppsLoaded(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the adapter's list and redraws the view so nothing from the old data stays on
        // screen.
        adapter.clear();
    }

    /**
     * Search box listener; returning false from either query callback leaves the default handling
     * in place.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // An empty query filters with "", which every label contains, so all groups come back;
            // other queries are lowercased to match the lowercased labels in performFiltering.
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
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.applist_layout, container, false);
        // Must happen before initLoader below, since onCreateLoader reads favoriteOnly.
        if (getArguments() != null)
            favoriteOnly = getArguments().getBoolean("FAVORITE", false);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        refreshView.setRefreshing(true);
        // The adapter starts with an empty list so the view can draw before the loader returns.
        adapter = new AppGroupAdapter(getActivity().getApplicationContext(), new ArrayList<AppEntry>());
        expandableList = (AnimatedExpandableListView) rootView.findViewById(R.id.listView);
        expandableList.setAdapter(adapter);
        // Destroying loader 8 first makes initLoader build a new loader through onCreateLoader
        // with the current favoriteOnly instead of reusing one the activity already holds under
        // that id.
        getActivity().getLoaderManager().destroyLoader(8);
        getActivity().getLoaderManager().initLoader(8, null, this);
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
                            getActivity().getLoaderManager().restartLoader(8, null, AppListFragment.this);
                    }
                }, 2000);
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload the list after a short delay
                refreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            getActivity().getLoaderManager().restartLoader(8, null, AppListFragment.this);
                    }
                }, 2000);
            }
        });


        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View groupView, int groupPos, long id) {
                // Uses the animated expand and collapse of AnimatedExpandableListView; returning
                // true marks the click handled so the list's own expand or collapse does not also
                // run.
                if (expandableList.isGroupExpanded(groupPos)) {
                    expandableList.collapseGroupAnimated(groupPos);
                } else {
                    expandableList.expandGroupAnimated(groupPos);
                }
                return true;
            }
        });


        return rootView;
    }

    /**
     * Caches a child row's views in the row's tag so a recycled row skips the findViewById calls.
     */
    private static class ChildViewHolder {
        TextView title, hint;
        ImageView icon;
    }

    /**
     * Caches a group row's title and icon in the row's tag for reuse.
     */
    private static class GroupViewHolder {
        TextView title;
        ImageView icon;
    }

    /**
     * Adapts a list of AppEntry to groups, one per app, each with one child per ActivityEntry in
     * its activities list. apps is the list shown now; after a search it holds the filtered
     * subset, while filteredApps holds the full list the search runs against.
     */
    private class AppGroupAdapter extends AnimatedExpandableListView.AnimatedAdapter implements
            Filterable {
        private List<AppEntry> apps;
        private LayoutInflater inflater;
        private SparseBooleanArray expandedGroups = new SparseBooleanArray();
        private List<AppEntry> filteredApps;
        private boolean darkTheme = false;
        public AppGroupAdapter(Context context, List<AppEntry> apps) {
            inflater = LayoutInflater.from(context);
            setApps(apps);
            // The theme preference is read once here, so a theme change applies only to adapters
            // built afterwards.
            darkTheme = myApplication.prefs.getBoolean("theme", false);
        }

        /**
         * Opens AppActivity for one activity row; it keeps the row's icon as the shared element
         * for the transition.
         */
        public class ActivityClickListener implements View.OnClickListener {
            View icon;
            ActivityEntry item;

            public ActivityClickListener(View icon, ActivityEntry item) {
                this.icon = icon;
                this.item = item;
            }

            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                Activity currentActivity = getActivity();
                Intent intent = new Intent(currentActivity, AppActivity.class);
                // Passes the activity's name, its package and its label under "activityname",
                // "packagename" and "appname".
                intent.putExtra("activityname", item.name);
                intent.putExtra("packagename", item.packageName);
                intent.putExtra("appname", item.label);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String transitionName = currentActivity.getResources().getString(R.string.transition_app_icon);
                    ActivityOptions transitionActivity = ActivityOptions.makeSceneTransitionAnimation(currentActivity, icon, transitionName);
                    currentActivity.startActivity(intent, transitionActivity.toBundle());
                } else {
                    currentActivity.startActivity(intent);
                    currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
                }
            }
        }

        public AppEntry getApp(int groupPosition) {
            return apps.get(groupPosition);
        }

        public ActivityEntry getChildItem(int groupPosition, int childPosition) {
            return apps.get(groupPosition).activities.get(childPosition);
        }

        /**
         * Clears the shown list in place; the next search starts from the list shown then.
         */
        public void clear() {
            this.apps.clear();
            this.filteredApps = null;
            this.notifyDataSetChanged();
        }

        /**
         * Nulling filteredApps makes the next search capture this new list as the full list,
         * instead of searching the list from before the load.
         */
        public void setApps(List<AppEntry> apps) {
            this.apps = apps;
            this.filteredApps = null;
        }

        @Override
        public int getGroupChildCount(int group) {
            return apps.get(group).activities.size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are child positions within their group, so each group numbers its children from
            // 0.
            return childPosition;
        }

        @Override
        public View getGroupChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            ActivityEntry item = getChildItem(groupPosition, childPosition);

            // A new row is inflated and its views cached only when there is no recycled row;
            // dark-theme text colours are set once here, because they never change for a row.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.list_item_new, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.hint = (TextView) convertView.findViewById(R.id.textHint);
                if (darkTheme) {
                    holder.hint.setTextColor(Color.WHITE);
                    holder.title.setTextColor(Color.WHITE);
                }
                holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The row shows the activity name as title and the package name as hint.
            holder.title.setText(item.name);
            holder.hint.setText(item.packageName);

            // A new listener is set on every bind, because a recycled row may now stand for a
            // different activity.
            convertView.setOnClickListener(new ActivityClickListener(holder.icon, item));
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getApp(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return apps.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are positions in the list shown now, so they change when a search narrows
            // the list.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            AppEntry app = getApp(groupPosition);
            GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.group_item_new, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textTitle);
                holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
                if (darkTheme) {
                    holder.title.setTextColor(Color.WHITE);
                }
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.title.setText(app.label);
            // The icon is looked up by the app's processName on each bind.
            holder.icon.setImageDrawable(myApplication.getAppIcon(app.processName));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private Filter appFilter = new Filter() {

            // Runs on the UI thread after performFiltering; the filtered list becomes the shown
            // list and the view is redrawn.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                apps = (List<AppEntry>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                List<AppEntry> tempList = new ArrayList<AppEntry>();
                // constraint is the lowercase search query;
                // the full list is kept on first use after a load and filtered by label
                if (null == filteredApps)
                    filteredApps = apps;
                // With a null constraint no values are set.
                if (constraint != null) {
                    if (filteredApps != null && filteredApps.size() > 0) {
                        for (final AppEntry g : filteredApps) {
                            if (g.label.toLowerCase().contains(constraint.toString()))
                                tempList.add(g);
                        }
                    }
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }
                return filterResults;
            }
        };

        @Override
        public Filter getFilter() {
            return appFilter;
        }
    }
}
