/*
 * Callback that list adapters here use to report taps and long presses.
 */
package com.draritro.appshortcutscreator.adapters;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
