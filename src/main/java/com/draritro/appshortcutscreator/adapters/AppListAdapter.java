/*
 * Backs a RecyclerView of app entries that shows each icon, an optional label and a text search.
 * onBindViewHolder fills each row from items and passes taps and long presses to the
 * ItemClickListener with the row's position. The Filter swaps items for a matching subset, while
 * filteredItems keeps the list that searches run against. replaceItems and clearItems change items
 * in place and reset filteredItems to null, so the next search takes whatever items then holds as
 * its source.
 */
package com.draritro.appshortcutscreator.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritro.appshortcutscreator.R;
import com.draritro.appshortcutscreator.model.AppEntry;
import com.draritro.appshortcutscreator.myApplication;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Source list for searches: null until the first search after construction, replaceItems or
     * clearItems, then the list that items held at that moment.
     */
    private List<AppEntry> filteredItems;
    private List<AppEntry> items;
    private ItemClickListener listener;
    /**
     * Read only by the tap handler in this class; while it holds any entry, taps go down the
     * long-press path instead.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Read once from the pref_showlabel preference (true when unset), so a later change to the
     * preference shows only in a new adapter.
     */
    private boolean showLabel = false;

    public AppListAdapter(ItemClickListener listener, List<AppEntry> items) {
        this.items = items;
        this.listener = listener;
        this.showLabel = myApplication.prefs.getBoolean("pref_showlabel", true);
    }

    @Override
    public int getItemCount() {
        // After a search this is the size of the filtered subset, not the full list.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppViewHolder appViewHolder = (AppViewHolder) holder;
        final AppEntry current = this.items.get(position);
        if (current != null) {
            appViewHolder.icon.setImageDrawable(new BitmapDrawable(appViewHolder.holder.getResources(), current.getIcon()));
            appViewHolder.icon.setContentDescription(current.getLabel());
            // The position captured here indexes the list shown at bind time, so a listener has to
            // look it up through getItems(), which after a search is the filtered list, not the
            // list it passed in.
            appViewHolder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppListAdapter.this.selectedItems.size() == 0) {
                        AppListAdapter.this.listener.onItemClick(v, position);
                    } else {
                        // While a selection exists, a plain tap is turned into a long press so
                        // that it reaches onItemLongClick.
                        appViewHolder.holder.performLongClick();
                    }
                }
            });
            appViewHolder.holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AppListAdapter.this.listener.onItemLongClick(view, position);
                    // Returning true consumes the event, so no ordinary click follows the long
                    // press.
                    return true;
                }
            });
            // The label is only ever made visible here; with showLabel false it keeps the
            // visibility set in the layout.
            if (this.showLabel) {
                appViewHolder.label.setVisibility(View.VISIBLE);
                appViewHolder.label.setText(current.getLabel());
            }
        }
    }

    /**
     * Clears and refills the shown list in place, so a list given by the caller changes too; the
     * next search starts from it.
     */
    public void replaceItems(List<AppEntry> newList) {
        this.items.clear();
        this.items.addAll(newList);
        this.filteredItems = null;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list_items, parent, false);
        return new AppViewHolder(inflatedView);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        LinearLayout holder;

        AppViewHolder(View v) {
            super(v);
            this.icon = (ImageView) v.findViewById(R.id.appIcon);
            this.label = (TextView) v.findViewById(R.id.txtAppLabel);
            this.holder = (LinearLayout) v.findViewById(R.id.iconHolder);
        }
    }


    /**
     * Empties the current list in place (the filtered list after a search, otherwise the caller's
     * list) and drops the search source.
     */
    public void clearItems() {
        this.items.clear();
        this.filteredItems = null;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; its indexes match the positions reported to the listener.
     */
    public List<AppEntry> getItems() {
        return this.items;
    }

    private Filter filter = new Filter() {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            List<AppEntry> show = new ArrayList<>();
            // The first search after a load keeps the full list as the source for later searches
            if (AppListAdapter.this.filteredItems == null) {
                AppListAdapter.this.filteredItems = AppListAdapter.this.items;
            }
            // A null constraint leaves the results with no values and a zero count.
            if (constraint != null) {
                if (!(AppListAdapter.this.filteredItems == null || AppListAdapter.this.filteredItems.size() <= 0)) {
                    for (AppEntry entry : AppListAdapter.this.filteredItems) {
                        if (entry.getLabel().toLowerCase().contains(constraint.toString())) {
                            show.add(entry);
                        }
                    }
                }
                filterResults.values = show;
                filterResults.count = show.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // items now points at the new result list while filteredItems still holds the source,
            // so repeated searches keep starting from the full list.
            AppListAdapter.this.items = (List) results.values;
            AppListAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return this.filter;
    }
}
