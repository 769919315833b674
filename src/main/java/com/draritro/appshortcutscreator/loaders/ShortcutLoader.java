package com.draritro.appshortcutscreator.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.draritro.appshortcutscreator.data.ShortcutItem;

import java.util.List;

/**
 * Loads the favourite shortcuts that other apps made.
 */
public class ShortcutLoader extends AsyncTaskLoader<List<ShortcutItem>> {

    public ShortcutLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<ShortcutItem> loadInBackground() {
        return ShortcutItem.getFavorites();
    }
}
