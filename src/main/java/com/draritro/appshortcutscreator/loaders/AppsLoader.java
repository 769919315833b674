/*
 * Loads every history row through ShortcutItem.getAll on a background thread, querying again each
 * time loading starts.
 */
package com.draritro.appshortcutscreator.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.draritro.appshortcutscreator.data.ShortcutItem;

import java.util.List;

/**
 * Loads the history: every shortcut and widget the editor has created.
 */
public class AppsLoader extends AsyncTaskLoader<List<ShortcutItem>> {

    public AppsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<ShortcutItem> loadInBackground() {
        return ShortcutItem.getAll();
    }
}
