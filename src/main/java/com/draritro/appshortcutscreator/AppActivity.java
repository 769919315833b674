/*
 * The shortcut editor. The lists open it for an app ("packagename", "appname"), an activity (also
 * "activityname"), a history or favourite row ("historyid") or a shortcut made by another app
 * ("isShortcut": its Bundle, marshalled and Base64-encoded, sits in the row's description or in
 * the preference ActivityListFragment.shortcutIntentKey). The label, the icon pack, one icon of
 * the pack, the shape and the layer colour can be changed; Create pins the shortcut, or draws the
 * widget that is being configured, and records it in the history.
 */
package com.draritro.appshortcutscreator;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.draritro.appshortcutscreator.adapters.GridIconAdapter;
import com.draritro.appshortcutscreator.adapters.ResolveInfoAdapter;
import com.draritro.appshortcutscreator.adapters.ShapeSpinnerAdapter;
import com.draritro.appshortcutscreator.data.HistoryContentProvider;
import com.draritro.appshortcutscreator.data.ShortcutItem;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds one shortcut being edited. readInput fills the source fields once. Each picker writes its
 * choice to prefs and myApplication, then calls refreshIcon, which rebuilds finalIcon, the bitmap
 * that create and the favourite toggle save.
 */
public class AppActivity extends AppCompatActivity {
    /**
     * Names of the private directories, opened through getDir, where the shaped icons of history
     * rows and favourite rows are written as PNG files.
     */
    static final String HISTORY_ICONS = "icon_history";
    static final String FAVOURITE_ICONS = "icon_favorite";
    /**
     * Category value that marks a history row as a favourite shortcut; readInput compares against
     * it and toggleFavouriteShortcut writes it.
     */
    static final String FAVOURITE_CATEGORY = "shortcut_favorite";

    private String packageName;
    /**
     * Empty when the editor is open for a whole app; several branches test isEmpty() to tell an
     * app from an activity.
     */
    private String activityName;
    /**
     * True when editing another app's shortcut; the target intent, label and icon then come from
     * its bundle, not from the package manager.
     */
    private boolean isShortcut;
    /**
     * The Base64 bundle of a shortcut made by another app, and the intent it holds.
     */
    private String shortcutBundle = "";
    private Intent shortcutIntent;
    /**
     * The favourite row this shortcut was opened from, or 0.
     */
    private int favouriteId;
    /**
     * Icon before any pack or shape is applied: the bundle's icon for a shortcut, otherwise the
     * app or activity icon.
     */
    private Bitmap originalIcon;
    /**
     * Icon chosen in the pack grid; null until one is picked and again after the pack changes, so
     * refreshIcon can fall back.
     */
    private Bitmap pickedIcon;
    /**
     * Drawable name of pickedIcon in the current pack, empty when none; the grid puts it in slot
     * 0.
     */
    private String pickedIconName = "";
    /**
     * Shaped result of the last refreshIcon: what the preview shows and what saveIcon and create
     * store.
     */
    private Bitmap finalIcon;
    private ImageView iconView;
    private EditText labelEdit;
    /**
     * Spinner entries in spinner order, so a selected position indexes this list directly.
     */
    private List<ResolveInfo> iconPacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to come before super.onCreate and setContentView for the dark theme to
        // reach the inflated views.
        if (myApplication.prefs.getBoolean("theme", false)) {
            setTheme(R.style.ThemeBaseDark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        iconView = (ImageView) findViewById(R.id.imgShortcutIcon);
        labelEdit = (EditText) findViewById(R.id.txtShortcutLabel);
        // readInput needs labelEdit already found, and the init steps after it read isShortcut and
        // activityName, which it sets; the launch intent must carry extras.
        readInput(getIntent().getExtras());
        initShapes();
        initColors();
        initIconPacks();
        initFavourite();
        findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        // Draws the first preview once all inputs and saved choices are in place; create relies on
        // finalIcon being set.
        refreshIcon();
    }

    /**
     * For a shortcut, the bundle comes from the history row when historyid names one and from the
     * saved preference otherwise, and an appname extra, when given, wins over the bundle's name.
     */
    private void readInput(Bundle extras) {
        packageName = extras.getString("packagename");
        activityName = extras.getString("activityname", "");
        isShortcut = extras.getBoolean("isShortcut", false);
        String label = extras.getString("appname");
        int historyId = extras.getInt("historyid", 0);
        // item stays null when historyid is 0 or below, which sends a shortcut to the preference.
        ShortcutItem item = historyId > 0 ? ShortcutItem.getById(historyId) : null;
        if (isShortcut) {
            shortcutBundle = item != null ? item.getDescription()
                    : myApplication.prefs.getString(ActivityListFragment.shortcutIntentKey, "");
            Bundle bundle = decodeBundle(shortcutBundle);
            shortcutIntent = bundle.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
            if (label == null) {
                label = bundle.getString(Intent.EXTRA_SHORTCUT_NAME);
            }
            originalIcon = ShortcutHelper.base64ToBitmap(bundle.getString(Intent.EXTRA_SHORTCUT_ICON));
            // The explicit component's package wins over the packagename extra; the intent's own
            // package is used only when neither is present.
            if (shortcutIntent.getComponent() != null) {
                packageName = shortcutIntent.getComponent().getPackageName();
            } else if (packageName == null) {
                packageName = shortcutIntent.getPackage();
            }
            // Only a row stored in the favourite category gives a favouriteId, so the checkbox
            // starts checked just for rows opened from favourites.
            if (item != null && FAVOURITE_CATEGORY.equals(item.getCategory())) {
                favouriteId = item.getId();
            }
        } else {
            originalIcon = ShortcutHelper.drawableToBitmap(loadAppIcon());
        }
        labelEdit.setText(label);
    }

    /**
     * Uses the activity icon when an activity is named and the app icon otherwise; if the package
     * or activity can't be found, it uses the platform's default activity icon.
     */
    private Drawable loadAppIcon() {
        PackageManager pm = getPackageManager();
        try {
            if (!activityName.isEmpty()) {
                return pm.getActivityIcon(new ComponentName(packageName, activityName));
            }
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /**
     * Turns the Base64 text back into the Bundle it was marshalled from: decode to bytes, load
     * them into a pooled Parcel, rewind, then read.
     */
    private static Bundle decodeBundle(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data; without rewinding,
        // readFromParcel would start past the bundle.
        parcel.setDataPosition(0);
        Bundle bundle = new Bundle();
        bundle.readFromParcel(parcel);
        // Hands the parcel back to the pool once the bundle has been read.
        parcel.recycle();
        return bundle;
    }

    /**
     * Redraws the preview: the picked icon, or the pack's icon for the app, on the current shape
     * and colour.
     */
    private void refreshIcon() {
        Bitmap icon = pickedIcon;
        if (icon == null) {
            // Without a pick, a shortcut keeps its own icon, while an app or activity is looked up
            // in the current pack by package, with originalIcon passed along.
            icon = isShortcut ? originalIcon : myApplication.iconPack.getIconForPackage(packageName, originalIcon);
        }
        // The shape comes from myApplication.iconLayerShape, which loadShape reloads after the
        // shape spinner writes its pref.
        finalIcon = myApplication.iconPack.getShapedIcon(icon, myApplication.iconLayerShape);
        iconView.setImageBitmap(finalIcon);
    }

    private void initShapes() {
        Spinner shapes = (Spinner) findViewById(R.id.spinnerShape);
        shapes.setAdapter(new ShapeSpinnerAdapter(this));
        // Starts on the saved shape position, 0 when none is saved.
        shapes.setSelection(myApplication.prefs.getInt("iconlayershape", 0));
        shapes.setOnItemSelectedListener(new OnSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The pref is committed before loadShape reloads myApplication's shape, and only
                // then is the preview redrawn from it.
                myApplication.prefs.edit().putInt("iconlayershape", position).commit();
                myApplication.loadShape();
                refreshIcon();
            }
        });
    }

    private void initColors() {
        ColorPicker wheel = (ColorPicker) findViewById(R.id.colorPicker);
        Spinner presets = (Spinner) findViewById(R.id.spinnerColor);
        // The isWheelcolorpicker pref, true by default, chooses between the colour wheel and a
        // spinner of named presets; the unused one is hidden.
        if (myApplication.prefs.getBoolean("isWheelcolorpicker", true)) {
            presets.setVisibility(View.GONE);
            wheel.setColor(myApplication.iconLayerColor);
            wheel.setOldCenterColor(myApplication.iconLayerColor);
            wheel.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    saveColor(color);
                }
            });
        } else {
            wheel.setVisibility(View.GONE);
            // arrayColors and arrayColorNames are read in parallel: the name at a spinner position
            // belongs to the colour at the same index.
            final int[] colors = getResources().getIntArray(R.array.arrayColors);
            presets.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.arrayColorNames)));
            // Selects the preset equal to the current layer colour; if several match, the last one
            // wins, and if none matches, the spinner keeps its first entry.
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == myApplication.iconLayerColor) {
                    presets.setSelection(i);
                }
            }
            presets.setOnItemSelectedListener(new OnSelected() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    saveColor(colors[position]);
                }
            });
        }
    }

    /**
     * Saves a layer colour the same way a shape is saved: commit the pref, reload it into
     * myApplication, then redraw.
     */
    private void saveColor(int color) {
        myApplication.prefs.edit().putInt("iconlayercolor", color).commit();
        myApplication.loadColor();
        refreshIcon();
    }

    /**
     * The installed icon packs, after a first entry that stands for no pack.
     */
    private void initIconPacks() {
        // The placeholder has an empty package name, the same as the iconpack pref's default, so
        // with no pack saved the loop below selects it; it borrows this app's application info.
        ResolveInfo noPack = new ResolveInfo();
        noPack.nonLocalizedLabel = getString(R.string.txt_NoIconPack);
        noPack.activityInfo = new ActivityInfo();
        noPack.activityInfo.packageName = "";
        noPack.activityInfo.applicationInfo = getApplicationInfo();
        iconPacks = new ArrayList<>();
        iconPacks.add(noPack);
        // Every activity that answers this action is listed as a pack, after the placeholder.
        iconPacks.addAll(getPackageManager().queryIntentActivities(new Intent("org.adw.launcher.THEMES"), 0));
        Spinner packs = (Spinner) findViewById(R.id.spinnerIconPack);
        packs.setAdapter(new ResolveInfoAdapter(this, iconPacks));
        String current = myApplication.prefs.getString("iconpack", "");
        for (int i = 0; i < iconPacks.size(); i++) {
            if (iconPacks.get(i).activityInfo.packageName.equals(current)) {
                packs.setSelection(i);
            }
        }
        packs.setOnItemSelectedListener(new OnSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String pack = iconPacks.get(position).activityInfo.packageName;
                // Acts only on a real change, so a selection event for the pack that is already
                // saved leaves a picked icon in place.
                if (!pack.equals(myApplication.prefs.getString("iconpack", ""))) {
                    myApplication.prefs.edit().putString("iconpack", pack).commit();
                    myApplication.resetIconPack();
                    // A new pack drops the picked icon, whose name belongs to the old pack, so the
                    // preview falls back to the pack lookup.
                    pickedIcon = null;
                    pickedIconName = "";
                    refreshIcon();
                }
            }
        });
        findViewById(R.id.btnPickIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIconGrid();
            }
        });
    }

    /**
     * A grid of the pack's icons; slot 0 is the current icon, and picking it keeps that icon.
     */
    private void showIconGrid() {
        // Without a loaded pack there are no names to show, so only a toast appears.
        if (!myApplication.iconPack.hasIconPack) {
            Toast.makeText(this, R.string.txt_NoIconPack, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] packNames = myApplication.iconPack.getDrawableNames();
        // One extra slot in front: with a pack of 3 names the array has 4 entries, and grid
        // position 2 holds packNames[1].
        final String[] names = new String[packNames.length + 1];
        names[0] = pickedIconName;
        System.arraycopy(packNames, 0, names, 1, packNames.length);
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new GridIconAdapter(this, names, pickedIconName));
        // The dialog is built before the click listener so that the listener can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(grid).create();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 keeps the current pick, or no pick when pickedIconName is empty; the
                // preview is still redrawn and the dialog closed.
                if (position > 0) {
                    pickedIconName = names[position];
                    pickedIcon = ShortcutHelper.drawableToBitmap(myApplication.iconPack.getDrawable(pickedIconName));
                }
                refreshIcon();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initFavourite() {
        CheckBox favourite = (CheckBox) findViewById(R.id.chkFavourite);
        // The checkbox state is set before its listener is attached, so restoring it doesn't add
        // or remove a favourite.
        if (isShortcut) {
            favourite.setChecked(favouriteId > 0);
        } else if (!activityName.isEmpty()) {
            favourite.setChecked(SettingsFragment.isFavouriteActivity(activityName));
        } else {
            favourite.setChecked(SettingsFragment.isFavouriteApp(packageName));
        }
        favourite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (isShortcut) {
                    toggleFavouriteShortcut(checked);
                } else if (!activityName.isEmpty()) {
                    // An activity favourite is kept in two lists, its class name and its package;
                    // checking or unchecking updates both.
                    toggleFavourite("favouriteActivities", activityName, checked);
                    toggleFavourite("favouriteActivitiesPackage", packageName, checked);
                } else {
                    toggleFavourite("favouriteApps", packageName, checked);
                }
            }
        });
    }

    /**
     * Adds or removes one whole entry of a favourite string, each entry ending in ";", as
     * SettingsFragment.isFavourite* match them.
     */
    private static void toggleFavourite(String key, String value, boolean add) {
        String stored = myApplication.prefs.getString(key, "");
        // The leading ";" lets the first entry match too, and the match index is where value
        // starts in stored: with stored "a;b;" and value "b", ";a;b;" finds ";b;" at 2, and
        // removal keeps "a;" plus the text from index 4, giving "a;".
        int at = (";" + stored).indexOf(";" + value + ";");
        if (add) {
            // Adding appends value and ";" at the end; removing drops only the first matching
            // entry.
            stored = stored + value + ";";
        } else if (at >= 0) {
            stored = stored.substring(0, at) + stored.substring(at + value.length() + 1);
        }
        myApplication.prefs.edit().putString(key, stored).commit();
    }

    private void toggleFavouriteShortcut(boolean add) {
        if (add) {
            // A favourite is a row of its own in the favourite category, with no widget; its id
            // names the icon file saved in the favourite directory.
            favouriteId = record(FAVOURITE_CATEGORY, 0, 0);
            saveIcon(FAVOURITE_ICONS, favouriteId);
        } else if (favouriteId > 0) {
            // Deletes that row through the content provider along with its icon file, then clears
            // favouriteId so a second uncheck does nothing.
            getContentResolver().delete(ContentUris.withAppendedId(HistoryContentProvider.CONTENT_URI, favouriteId), null, null);
            new File(getDir(FAVOURITE_ICONS, Context.MODE_PRIVATE), iconFileName(favouriteId)).delete();
            favouriteId = 0;
        }
    }

    /**
     * Records the shortcut as a row and returns its id.
     */
    private int record(String category, int isWidget, int widgetId) {
        // One Calendar reading supplies both the millisecond timestamp and the day, month and year
        // fields, so they agree.
        Calendar now = Calendar.getInstance();
        ShortcutItem item = new ShortcutItem();
        item.setShortcutName(labelEdit.getText().toString());
        item.setPackageName(packageName);
        item.setActivityName(activityName);
        item.setCategory(category);
        // For apps and activities this is the empty string; for a shortcut it is the Base64
        // bundle, which readInput can decode again from the row.
        item.setDescription(shortcutBundle);
        item.setCreatedOn(now.getTimeInMillis());
        item.setCreatedOnDay(now.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH counts from 0, so March, which it reports as 2, is stored as 3.
        item.setCreatedOnMonth(now.get(Calendar.MONTH) + 1);
        item.setCreatedOnYear(now.get(Calendar.YEAR));
        item.setIsShortcut(isShortcut ? 0 : 1);
        item.setIsWidget(isWidget);
        item.setWidgetId(widgetId);
        return ShortcutItem.insert(item);
    }

    /**
     * Writes finalIcon as a PNG into the named private directory under the row's file name; an I/O
     * failure is only printed, leaving the row without an icon file.
     */
    private void saveIcon(String directory, int rowId) {
        File file = new File(getDir(directory, Context.MODE_PRIVATE), iconFileName(rowId));
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalIcon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both directories use the same pattern, so row 12 is icon_history_12.png in either; only the
     * directory tells a history icon from a favourite one.
     */
    private static String iconFileName(int rowId) {
        return "icon_history_" + rowId + ".png";
    }

    /**
     * Picks what the pinned shortcut launches: the other app's own intent, an explicit main intent
     * for the activity, or the package's launch intent.
     */
    private Intent targetIntent() {
        Intent target;
        if (isShortcut) {
            target = shortcutIntent;
        } else if (!activityName.isEmpty()) {
            target = new Intent(Intent.ACTION_MAIN).setClassName(packageName, activityName);
        } else {
            target = getPackageManager().getLaunchIntentForPackage(packageName);
        }
        // A pinned shortcut's intent needs an action.
        if (target.getAction() == null) {
            target.setAction(Intent.ACTION_VIEW);
        }
        return target;
    }

    private void create() {
        // An empty label shows an error on the field and stops before anything is recorded.
        if (labelEdit.getText().length() == 0) {
            labelEdit.setError(getString(R.string.txt_EnterLabel));
            return;
        }
        String category = isShortcut ? "shortcut" : !activityName.isEmpty() ? "activity" : "app";
        // When the main screen was opened to configure a widget, that widget's id is stored with
        // the row; otherwise 0 is stored.
        int widgetId = MainDrawerActivity.fromWidgetConfig ? MainDrawerActivity.widgetId : 0;
        // Every create adds a history row and its icon file, whether it ends in a widget or a
        // pinned shortcut.
        int rowId = record(category, 1, widgetId);
        saveIcon(HISTORY_ICONS, rowId);
        // In widget configuration the widget is drawn and the configuration result returned, and
        // no shortcut is pinned.
        if (MainDrawerActivity.fromWidgetConfig) {
            ShortcutWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);
            MainDrawerActivity.finishWithWidgetResult();
            finish();
            return;
        }
        // The shortcut id includes the new row id, so each create makes a distinct id, even with
        // the same label and target.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "shortcut_" + rowId)
                .setShortLabel(labelEdit.getText().toString())
                .setIcon(IconCompat.createWithBitmap(finalIcon))
                .setIntent(targetIntent())
                .build();
        // No callback is passed, so nothing here learns whether the launcher accepted the pin.
        ShortcutManagerCompat.requestPinShortcut(this, shortcut, null);
    }

    /**
     * Reads a named icon file from the history directory; loadShortcutIcon does the same for the
     * favourite directory.
     */
    public static Bitmap loadHistoryIcon(String fileName) {
        return loadIcon(HISTORY_ICONS, fileName);
    }

    public static Bitmap loadShortcutIcon(String fileName) {
        return loadIcon(FAVOURITE_ICONS, fileName);
    }

    private static Bitmap loadIcon(String directory, String fileName) {
        // Uses the application context, so static callers need no activity.
        File file = new File(myApplication.appContext.getDir(directory, Context.MODE_PRIVATE), fileName);
        // decodeFile gives null when the file is missing or not an image.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Base for the spinner listeners above: it fills in onNothingSelected with nothing, leaving
     * only onItemSelected to write.
     */
    private abstract static class OnSelected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
