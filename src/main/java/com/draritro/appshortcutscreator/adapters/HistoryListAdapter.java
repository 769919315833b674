/*
 * Backs a RecyclerView of saved shortcut records with icon, optional name label and a text search
 * by shortcut name. onBindViewHolder loads each icon through AppActivity from a file named after
 * the record id and sends taps and long presses to the ItemClickListener. The Filter replaces
 * items with matching records and keeps the searched list in filteredItems. replaceItems and
 * clearItems reset that source to null so the next search starts from the current items.
 */
package com.draritro.appshortcutscreator.adapters;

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

import com.draritro.appshortcutscreator.AppActivity;
import com.draritro.appshortcutscreator.R;
import com.draritro.appshortcutscreator.data.ShortcutItem;
import com.draritro.appshortcutscreator.myApplication;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Null until a search runs after construction or a reset; from then on, it is the list every
     * search scans.
     */
    private List<ShortcutItem> filteredItems;
    private List<ShortcutItem> items;
    private ItemClickListener listener;
    /**
     * Only the tap handler reads it; a non-empty selection turns taps into long presses.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean showLabel = false;

    public HistoryListAdapter(ItemClickListener listener, List<ShortcutItem> items) {
        this.items = items;
        this.listener = listener;
        // Taken from pref_showlabel once, defaulting to true, so toggling it needs a new adapter.
        this.showLabel = myApplication.prefs.getBoolean("pref_showlabel", true);
    }

    @Override
    public int getItemCount() {
        // Counts the list currently shown, which is the filtered subset after a search.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        ShortcutItem current = this.items.get(position);
        if (current != null) {
            // The category is compared ignoring case, so "Shortcut_Favorite" also takes the
            // shortcut-icon path. Both paths use the same file name, for example
            // "icon_history_7.png" for id 7, but read it through different AppActivity loaders.
            if (current.getCategory().equalsIgnoreCase("shortcut_favorite")) {
                historyViewHolder.icon.setImageBitmap(AppActivity.loadShortcutIcon("icon_history_" + current.getId() + ".png"));
            } else {
                historyViewHolder.icon.setImageBitmap(AppActivity.loadHistoryIcon("icon_history_" + current.getId() + ".png"));
            }
            historyViewHolder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HistoryListAdapter.this.selectedItems.size() == 0) {
                        // The reported position indexes the list shown when this row was bound;
                        // resolve it through getItems(), not the list given to the constructor.
                        HistoryListAdapter.this.listener.onItemClick(v, position);
                    } else {
                        historyViewHolder.holder.performLongClick();
                    }
                }
            });
            historyViewHolder.holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Consuming the event here stops a regular click from also firing.
                    HistoryListAdapter.this.listener.onItemLongClick(view, position);
                    return true;
                }
            });
            // Only sets the label visible; with showLabel false the layout's own visibility
            // stands.
            if (this.showLabel) {
                historyViewHolder.label.setVisibility(View.VISIBLE);
                historyViewHolder.label.setText(current.getShortcutName());
            }
        }
    }

    /**
     * Changes the shown list in place, which also changes the caller's list; the next search
     * starts from it.
     */
    public void replaceItems(List<ShortcutItem> newList) {
        this.items.clear();
        this.items.addAll(newList);
        this.filteredItems = null;
        notifyDataSetChanged();
    }
    

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list_items, parent, false);
        return new HistoryViewHolder(inflatedView);
    }

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        LinearLayout holder;

        HistoryViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.appIcon);
            this.label = (TextView) itemView.findViewById(R.id.txtAppLabel);
            this.holder = (LinearLayout) itemView.findViewById(R.id.iconHolder);
        }
    }


    /**
     * Clears whatever items now refers to, the caller's list or a search result, and drops the
     * search source.
     */
    public void clearItems() {
        this.items.clear();
        this.filteredItems = null;
        notifyDataSetChanged();
    }

    /**
     * The live list, whose indexes match reported positions.
     */
    public List<ShortcutItem> getItems() {
        return this.items;
    }

    private Filter filter = new Filter() {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            List<ShortcutItem> show = new ArrayList<>();
            // The first search after a load keeps the full list as the source for later searches
            if (HistoryListAdapter.this.filteredItems == null) {
                HistoryListAdapter.this.filteredItems = HistoryListAdapter.this.items;
            }
            // With a null constraint the results keep no values and a zero count.
            if (constraint != null) {
                if (!(HistoryListAdapter.this.filteredItems == null || HistoryListAdapter.this.filteredItems.size() <= 0)) {
                    for (ShortcutItem item : HistoryListAdapter.this.filteredItems) {
                        if (item.getShortcutName().toLowerCase().contains(constraint.toString())) {
                            show.add(item);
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
            // Only items is swapped; filteredItems still holds the full list for the next search.
            HistoryListAdapter.this.items = (List) results.values;
            HistoryListAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return this.filter;
    }
}
