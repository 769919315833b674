/*
 * Builds the settings screen. Each preference row and its switch share one click handler, which
 * flips or reads the switch and writes the value to myApplication.prefs with commit. Switch states
 * are loaded from the same keys when the view is created, so the stored values and the screen
 * agree. Other rows run ShortcutHelper actions, show a credits dialog, open a share chooser or
 * clear icon history. A theme change relaunches the app so the new value takes effect.
 */
package com.draritro.appshortcutscreator;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritro.appshortcutscreator.data.ShortcutItem;

import java.io.File;

public class SettingsFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private ImageView adImage;
    private LinearLayout adLayout;

    private View rootView;
    RelativeLayout wheelPickerLayout;
    RelativeLayout themeLayout;
    RelativeLayout showLabelLayout;
    LinearLayout creditNotesLayout;
    LinearLayout adsLayout;
    LinearLayout clearHistoryLayout;
    LinearLayout moreAppsLayout;
    LinearLayout shareLayout;
    LinearLayout suggestionsLayout;
    LinearLayout rateLayout;
    SwitchCompat darkThemeSwitch;
    SwitchCompat showLabelSwitch;
    SwitchCompat wheelPickerSwitch;

    /**
     * Relaunches through the app's own launcher intent. CLEAR_TOP with NEW_TASK clears activities
     * above the launch activity, so it is recreated and reads the updated theme preference.
     */
    private void restartApp()
    {
        Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }

    /**
     * Must run on the freshly inflated layout before any click can arrive, because onClick uses
     * the switch fields assigned here.
     */
    private void initViews(View layout)
    {
        adImage=(ImageView)layout.findViewById(R.id.imgAd1);
        adImage.setOnClickListener(this);
        adImage.setImageResource(R.drawable.appsgiveaway_icon);

        adLayout=(LinearLayout) layout.findViewById(R.id.viewAd1);
        adLayout.setOnClickListener(this);

        adImage.setOnClickListener(this);

        wheelPickerLayout=(RelativeLayout)layout.findViewById(R.id.viewEnableWheelColorPicker);
        wheelPickerLayout.setOnClickListener(this);
        // The checked state comes from the preference and is on when the key was never written.
        wheelPickerSwitch=(SwitchCompat)layout.findViewById(R.id.chkEnableWheelColorPicker);
        wheelPickerSwitch.setOnClickListener(this);
        wheelPickerSwitch.setChecked(myApplication.prefs.getBoolean("isWheelcolorpicker", true));

        themeLayout=(RelativeLayout)layout.findViewById(R.id.viewTheme);
        themeLayout.setOnClickListener(this);
        // Dark theme is off when the key was never written.
        darkThemeSwitch=(SwitchCompat)layout.findViewById(R.id.chkIsDarkTheme);
        darkThemeSwitch.setOnClickListener(this);
        darkThemeSwitch.setChecked(myApplication.prefs.getBoolean("theme", false));

        showLabelLayout=(RelativeLayout)layout.findViewById(R.id.viewShowLabel);
        showLabelLayout.setOnClickListener(this);
        // Labels are shown when the key was never written.
        showLabelSwitch=(SwitchCompat)layout.findViewById(R.id.chkShowLabel);
        showLabelSwitch.setOnClickListener(this);
        showLabelSwitch.setChecked(myApplication.prefs.getBoolean("pref_showlabel", true));

        creditNotesLayout=(LinearLayout)layout.findViewById(R.id.viewCreditNotes);
        creditNotesLayout.setOnClickListener(this);
        clearHistoryLayout=(LinearLayout)layout.findViewById(R.id.viewClearHistory);
        clearHistoryLayout.setOnClickListener(this);

        moreAppsLayout=(LinearLayout)layout.findViewById(R.id.viewMoreApps);
        moreAppsLayout.setOnClickListener(this);
        adsLayout=(LinearLayout)layout.findViewById(R.id.viewAds);
        adsLayout.setOnClickListener(this);
        rateLayout=(LinearLayout)layout.findViewById(R.id.viewRate);
        rateLayout.setOnClickListener(this);
        shareLayout=(LinearLayout)layout.findViewById(R.id.viewShare);
        shareLayout.setOnClickListener(this);
        suggestionsLayout=(LinearLayout)layout.findViewById(R.id.viewSuggestions);
        suggestionsLayout.setOnClickListener(this);
        TextView txtVersion=(TextView)layout.findViewById(R.id.txtVersion);

        // The version label is followed by the installed versionName; if the package lookup
        // throws, a question mark is shown instead.
        try {
            String packageName = getActivity().getApplicationContext().getPackageName();
            txtVersion.setText(getActivity().getString(R.string.txt_Version)+getActivity().getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setText(getActivity().getString(R.string.txt_Version)+"?");
        }
    }

    /**
     * Tests for a whole entry of one stored string, each entry ending in ";": with "com.a.b;"
     * stored, "com.a" returns false.
     */
    public static boolean isFavouriteApp(String packageName)
    {
        return (";" + myApplication.prefs.getString("favouriteApps", "")).contains(";" + packageName + ";");
    }
    /**
     * Uses the same whole-entry rule against the stored favourite-activity package string.
     */
    public static boolean isFavouriteActivityPackage(String packageName)
    {
        return (";" + myApplication.prefs.getString("favouriteActivitiesPackage", "")).contains(";" + packageName + ";");
    }
    /**
     * Uses the same whole-entry rule against the stored favourite-activity string.
     */
    public  static boolean isFavouriteActivity(String activityName)
    {
        return (";" + myApplication.prefs.getString("favouriteActivities", "")).contains(";" + activityName + ";");
    }

    @Override
    public void onClick(View view)
    {
        // Rows and their switches share this handler, so each preference appears under two ids.
        switch (view.getId()) {
            case R.id.viewAd1:
            case R.id.imgAd1:
                ShortcutHelper.openAppPage("com.example.appssalesfree");
                break;
            case R.id.viewEnableWheelColorPicker:
                // A row tap flips the switch itself, then stores its new state.
                wheelPickerSwitch.setChecked(!wheelPickerSwitch.isChecked());

                myApplication.prefs.edit().putBoolean("isWheelcolorpicker", wheelPickerSwitch.isChecked()).commit();
                break;
            // On a direct switch tap the switch has already toggled before this listener runs, so
            // only its current state is stored.
            case R.id.chkEnableWheelColorPicker:
                myApplication.prefs.edit().putBoolean("isWheelcolorpicker", wheelPickerSwitch.isChecked()).commit();
                break;
            case R.id.viewTheme:
                darkThemeSwitch.setChecked(!darkThemeSwitch.isChecked());
                myApplication.prefs.edit().putBoolean("theme", darkThemeSwitch.isChecked()).commit();
                // commit writes synchronously, so the relaunched app reads the new theme value.
                restartApp();
                break;
            case R.id.chkIsDarkTheme:
                myApplication.prefs.edit().putBoolean("theme", darkThemeSwitch.isChecked()).commit();
                restartApp();
                break;
            case R.id.viewShowLabel:
                showLabelSwitch.setChecked(!showLabelSwitch.isChecked());
                myApplication.prefs.edit().putBoolean("pref_showlabel", showLabelSwitch.isChecked()).commit();
                break;
            case R.id.chkShowLabel:
                myApplication.prefs.edit().putBoolean("pref_showlabel", showLabelSwitch.isChecked()).commit();
                break;
            case R.id.viewCreditNotes:
                // The credit text is an HTML string resource, rendered by Html.fromHtml for the
                // dialog body.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.txt_Credits).setMessage(Html.fromHtml(getActivity().getString(R.string.html_credit))).setPositiveButton(getActivity().getString(R.string.txt_Ok), null).create().show();
                break;
            case R.id.viewClearHistory:
                // Removes stored history rows, then deletes each entry in the private icon_history
                // directory one by one. The directory itself is kept.
                ShortcutItem.deleteWidgets();
                ContextWrapper cw = new ContextWrapper(getActivity());
                File directory = cw.getDir("icon_history", Context.MODE_PRIVATE);
                if (directory.isDirectory()) {
                    String[] children = directory.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(directory, children[i]).delete();
                    }
                }
                Toast.makeText(getActivity(),"History cleared !!",Toast.LENGTH_SHORT).show();
                break;
            case R.id.viewMoreApps:
                ShortcutHelper.showMoreApps(getActivity());
                break;
            case R.id.viewShare:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The shared text is a store link built from this app's package name.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + myApplication.appContext.getPackageName());
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.txt_Sharevia)));
                break;
            case R.id.viewAds:
                ShortcutHelper.openAppPage("com.example.appshortcuts");

                break;
            case R.id.viewRate:
                ShortcutHelper.rateApp(getActivity());
                // Records that rating was opened, after handing off to ShortcutHelper.rateApp.
                myApplication.prefs.edit().putBoolean("isRateclicked", true).commit();
                break;
            case R.id.viewSuggestions:
                ShortcutHelper.sendFeedback();

                break;
            default:
                break;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Clearing first drops items that an earlier fragment put in the shared menu.
        inflater.inflate(R.menu.clear_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        rootView=inflater.inflate(R.layout.setting_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids from clear_menu map to the same helpers as the matching rows; any other item goes to
        // the base class.
        switch (item.getItemId()) {
            case R.id.menu_RateApp:
                ShortcutHelper.rateApp(getActivity());
                return true;
            case R.id.menu_moreapps:
                ShortcutHelper.showMoreApps(getActivity());
                return true;
            case R.id.menu_Feedback:
                ShortcutHelper.sendFeedback();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

}
