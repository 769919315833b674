/*
 * Backs a RecyclerView of LabeledIcon entries, showing each drawable with an optional label and a
 * text search on the label. onBindViewHolder binds a row and wires taps and long presses to the
 * ItemClickListener with its position. The Filter publishes a subset into items while
 * filteredItems keeps the list searches scan. replaceItems and clearItems empty items in place and
 * null that source, so a later search restarts from the new contents.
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

import com.draritro.appshortcutscreator.R;
import com.draritro.appshortcutscreator.model.LabeledIcon;
import com.draritro.appshortcutscreator.myApplication;

import java.util.ArrayList;
import java.util.List;

public class LabeledIconListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Stays null until a search after construction or a reset, then holds the list all searches
     * read from.
     */
    private List<LabeledIcon> filteredItems;
    private List<LabeledIcon> items;
    private ItemClickListener listener;
    /**
     * Read only in the tap handler; any entry in it diverts taps to the long-press path.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean showLabel = false;

    public LabeledIconListAdapter(ItemClickListener listener, List<LabeledIcon> labeledIcons) {
        this.items = labeledIcons;
        this.listener = listener;
        // Reads pref_showlabel a single time (true if absent), so a changed setting affects only
        // new adapters.
        this.showLabel = myApplication.prefs.getBoolean("pref_showlabel", true);
    }

    @Override
    public int getItemCount() {
        // Reflects the filtered subset once a search has run.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LabeledIconViewHolder labeledIconViewHolder = (LabeledIconViewHolder) holder;
        final LabeledIcon current = this.items.get(position);
        if (current != null) {
            // The entry's drawable is set as is.
            labeledIconViewHolder.icon.setImageDrawable(current.icon);
            labeledIconViewHolder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LabeledIconListAdapter.this.selectedItems.size() == 0) {
                        // The position is an index into the list shown at bind time; callers
                        // should map it through getItems().
                        LabeledIconListAdapter.this.listener.onItemClick(v, position);
                    } else {
                        // With a selection active, a tap becomes a long press so it extends or
                        // changes the selection through onItemLongClick.
                        labeledIconViewHolder.holder.performLongClick();
                    }
                }
            });
            labeledIconViewHolder.holder.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    LabeledIconListAdapter.this.listener.onItemLongClick(view, position);
                    // True marks the long press handled, so no click follows it.
                    return true;
                }
            });
            // Visibility is only ever raised here; when showLabel is false the layout's visibility
            // is left alone.
            if (this.showLabel) {
                labeledIconViewHolder.label.setVisibility(View.VISIBLE);
                labeledIconViewHolder.label.setText(current.label);
            }
        }
    }

    /**
     * Refills the shown list in place, which also changes the caller's list; the next search
     * starts from it.
     */
    public void replaceItems(List<LabeledIcon> newList) {
        this.items.clear();
        this.items.addAll(newList);
        this.filteredItems = null;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list_items, parent, false);
        return new LabeledIconViewHolder(inflatedView);
    }

    static class LabeledIconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        LinearLayout holder;

        LabeledIconViewHolder(View v) {
            super(v);
            this.icon = (ImageView) v.findViewById(R.id.appIcon);
            this.label = (TextView) v.findViewById(R.id.txtAppLabel);
            this.holder = (LinearLayout) v.findViewById(R.id.iconHolder);
        }
    }

    /**
     * Empties the list items now points at, possibly a search result rather than the caller's
     * list, and forgets the search source.
     */
    public void clearItems() {
        this.items.clear();
        this.filteredItems = null;
        notifyDataSetChanged();
    }

    /**
     * Live list, not a copy; its indexes match listener positions.
     */
    public List<LabeledIcon> getItems() {
        return this.items;
    }

    private Filter filter = new Filter() {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults filterResults = new Filter.FilterResults();
            List<LabeledIcon> show = new ArrayList<>();
            // The first search after a load keeps the full list as the source for later searches
            if (LabeledIconListAdapter.this.filteredItems == null) {
                LabeledIconListAdapter.this.filteredItems = LabeledIconListAdapter.this.items;
            }
            // A null constraint produces results with no values and count zero.
            if (constraint != null) {
                if (!(LabeledIconListAdapter.this.filteredItems == null || LabeledIconListAdapter.this.filteredItems.size() <= 0)) {
                    for (LabeledIcon item : LabeledIconListAdapter.this.filteredItems) {
                        if (item.label.toLowerCase().contains(constraint.toString())) {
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
            // Only items changes; the source in filteredItems survives for later searches.
            LabeledIconListAdapter.this.items = (List) results.values;
            LabeledIconListAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return this.filter;
    }
}
