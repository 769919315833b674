/*
 * Keeps AppsLoader's forced reload on each start but returns only the rows that
 * ShortcutItem.getFavorites gives.
 */
package com.draritro.appshortcutscreator.loaders;

import android.content.Context;

import com.draritro.appshortcutscreator.data.ShortcutItem;

import java.util.List;

/**
 * Loads the favourite shortcuts that other apps made.
 */
public class ShortcutLoader extends AppsLoader {

    public ShortcutLoader(Context context) {
        super(context);
    }

    @Override
    public List<ShortcutItem> loadInBackground() {
        return ShortcutItem.getFavorites();
    }
}
