/*
 * Inflates the about layout and fills its one text view with the app name and, on a new line, the
 * version label followed by the installed version name.
 */
package com.draritro.appshortcutscreator;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The About screen: the app's name and version.
 */
public class AboutAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the screen still shows, with a question mark in place
            // of the version.
            version = "?";
        }
        ((TextView) view.findViewById(R.id.txtAboutApp)).setText(getString(R.string.app_name) + "\n" + getString(R.string.txt_Version) + version);
        return view;
    }
}
