/*
 * Builds, when the fragment is created, a list of three maps for subclasses, each pairing a
 * drawable under "icon" with a colour resource under "color", taken from the same index of two
 * parallel arrays.
 */
package com.draritro.appshortcutscreator;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {
    protected List<Map<String, Integer>> iconColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconColors = new ArrayList<Map<String, Integer>>();
        int[] icons = new int[]{R.drawable.icn_playstore,
                R.drawable.icn_playstore,
                R.drawable.icn_playstore};
        int[] colors = new int[]{R.color.saffron,
                R.color.eggplant,
                R.color.sienna};
        // Both arrays have three entries, so icons.length also bounds the colors index.
        for (int i = 0; i < icons.length; i++) {
            Map<String, Integer> map = new HashMap<String, Integer>();
            map.put("icon", icons[i]);
            map.put("color", colors[i]);
            iconColors.add(map);
        }
    }

}
