/*
 * Robolectric tests of the shortcut editor, AppActivity, with native graphics so that preview
 * pixels can be read. A fake calculator app with two activities is installed. The tests then pin
 * shortcuts for the app, for one of its activities and for a shortcut returned by a provider, and
 * check the pinned intent and the history row each one records. Further tests cover favourite
 * marking, the shape and colour choices that redraw the preview, and choosing an icon pack and
 * opening its icon grid.
 */
package com.draritro.appshortcutscreator;

import static com.draritro.appshortcutscreator.TestSupport.idle;
import static com.draritro.appshortcutscreator.TestSupport.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritro.appshortcutscreator.data.ShortcutItem;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Before
    public void setUp() {
        TestSupport.setUpApp();
        // Main serves as the app's launch component (checked by the pinned intent in the first
        // test); History is the second activity used for activity shortcuts.
        installApp("com.example.calc", "Calculator", "com.example.calc.Main", "com.example.calc.History");
    }

    /**
     * setup() takes the activity through create, start and resume; idle() then lets work it posted
     * run before any assertion.
     */
    static AppActivity openEditor(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtras(extras);
        AppActivity editor = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    static Intent appExtras() {
        return new Intent().putExtra("packagename", "com.example.calc").putExtra("appname", "Calculator");
    }

    /**
     * Goes through the shortcut providers screen: the provider's answer is stored and the editor
     * opened as the fragment opens it.
     */
    static AppActivity openShortcutEditor() {
        // Registering an ACTION_CREATE_SHORTCUT filter makes the calculator's Main a shortcut
        // provider, which ActivityListFragment lists.
        TestSupport.addFilter(new ComponentName("com.example.calc", "com.example.calc.Main"),
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        MainDrawerActivity main = TestSupport.launch(new Intent());
        ActivityListFragment fragment = TestSupport.show(main, new ActivityListFragment());
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Sum");
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent("com.example.calc.SUM").setPackage("com.example.calc"));
        // Calls onActivityResult directly, as if the provider had answered the request made with
        // shortcutRequestCode. The intent the fragment then starts becomes the editor's launch
        // intent, so the editor sees exactly the extras the fragment passes.
        fragment.onActivityResult(ActivityListFragment.shortcutRequestCode, Activity.RESULT_OK, result);
        return openEditor(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Sets the label and presses Create; idle() lets the pin and the history write finish.
     */
    static void create(AppActivity editor, String label) {
        ((EditText) editor.findViewById(R.id.txtShortcutLabel)).setText(label);
        editor.findViewById(R.id.btnCreate).performClick();
        idle();
    }

    /**
     * Later checks index this list in pin order, as in pinned().get(1) for the second pin.
     */
    static List<ShortcutInfo> pinned() {
        return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    private static Bitmap preview(AppActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgShortcutIcon)).getDrawable()).getBitmap();
    }

    /**
     * Path of a row's saved icon, for example row 3 gives icon_history/icon_history_3.png in the
     * app's private directory.
     */
    private static File historyIcon(int rowId) {
        return new File(RuntimeEnvironment.getApplication().getDir("icon_history", Context.MODE_PRIVATE),
                "icon_history_" + rowId + ".png");
    }

    @Test
    public void anAppIsPinnedWithTheEditedLabelAndRecordedWithItsIcon() {
        // A history id without a row opens the editor as for the app alone.
        AppActivity editor = openEditor(appExtras().putExtra("historyid", 99));
        assertEquals("Calculator", ((TextView) editor.findViewById(R.id.txtShortcutLabel)).getText().toString());
        // An empty label must set the error text on the field and must neither pin a shortcut nor
        // record a row.
        create(editor, "");
        assertEquals(editor.getString(R.string.txt_EnterLabel), ((EditText) editor.findViewById(R.id.txtShortcutLabel)).getError());
        assertTrue(pinned().isEmpty());
        assertTrue(ShortcutItem.getAll().isEmpty());
        create(editor, "Sums");

        ShortcutInfo shortcut = pinned().get(0);
        assertEquals("Sums", shortcut.getShortLabel().toString());
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.Main"), shortcut.getIntent().getComponent());
        ShortcutItem row = ShortcutItem.getAll().get(0);
        assertEquals("Sums", row.getShortcutName());
        // App shortcuts record the category "app" with isShortcut 1; a provider's shortcut records
        // isShortcut 0 in the next test.
        assertEquals("app", row.getCategory());
        assertEquals(1, row.getIsShortcut());
        assertTrue(historyIcon(row.getId()).exists());
        assertNotNull(AppActivity.loadHistoryIcon("icon_history_" + row.getId() + ".png"));
    }

    @Test
    public void anActivityIsPinnedWithItsComponent() {
        AppActivity editor = openEditor(appExtras().putExtra("activityname", "com.example.calc.History"));
        create(editor, "Calc history");

        Intent target = pinned().get(0).getIntent();
        assertEquals(new ComponentName("com.example.calc", "com.example.calc.History"), target.getComponent());
        ShortcutItem row = ShortcutItem.getAll().get(0);
        assertEquals("com.example.calc.History", row.getActivityName());
        assertEquals("activity", row.getCategory());
    }

    @Test
    public void aShortcutMadeByAnotherAppIsCreatedFromItsStoredBundle() {
        AppActivity editor = openShortcutEditor();
        assertEquals("Sum", ((TextView) editor.findViewById(R.id.txtShortcutLabel)).getText().toString());
        create(editor, "Sum");
        assertEquals("com.example.calc.SUM", pinned().get(0).getIntent().getAction());
        ShortcutItem row = ShortcutItem.getAll().get(0);
        assertEquals(0, row.getIsShortcut());
        // The row's description must equal the string the fragment stored under shortcutIntentKey,
        // so the provider's bundle travels with the row.
        assertEquals(myApplication.prefs.getString(ActivityListFragment.shortcutIntentKey, ""), row.getDescription());

        // Reopened from its history row, the bundle comes from the row.
        myApplication.prefs.edit().remove(ActivityListFragment.shortcutIntentKey).commit();
        // With the stored preference removed, the second pin can only get its intent from the
        // row's description.
        AppActivity again = openEditor(new Intent().putExtra("historyid", row.getId()).putExtra("isShortcut", true)
                .putExtra("appname", "Sum"));
        create(again, "Sum again");
        assertEquals("com.example.calc.SUM", pinned().get(1).getIntent().getAction());
    }

    @Test
    public void favouritesAreMarkedAndUnmarked() {
        // The preset entry contains the package name only as part of a longer string. The
        // favourite check must match whole entries, and unmarking must leave the preset string
        // exactly as it was (asserted below).
        myApplication.prefs.edit().putString("favouriteApps", "org.com.example.calc;x;").commit();
        AppActivity editor = openEditor(appExtras());
        CheckBox favourite = editor.findViewById(R.id.chkFavourite);
        favourite.performClick();
        assertTrue(SettingsFragment.isFavouriteApp("com.example.calc"));
        MainDrawerActivity main = TestSupport.launch(new Intent());
        // With calc marked, the favourites screen must show exactly one app in its grid.
        main.showSelectedScreen(R.id.nav_Fav);
        idle();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        favourite.performClick();
        assertFalse(SettingsFragment.isFavouriteApp("com.example.calc"));
        assertEquals("org.com.example.calc;x;", myApplication.prefs.getString("favouriteApps", ""));

        // Marking an activity also records its package, which lets the favourites screen group it
        // under its app.
        AppActivity activityEditor = openEditor(appExtras().putExtra("activityname", "com.example.calc.History"));
        ((CheckBox) activityEditor.findViewById(R.id.chkFavourite)).performClick();
        assertTrue(SettingsFragment.isFavouriteActivity("com.example.calc.History"));
        assertTrue(SettingsFragment.isFavouriteActivityPackage("com.example.calc"));

        // A provider's shortcut marked as favourite becomes a row with category shortcut_favorite
        // and isWidget 0, whose icon is readable through loadShortcutIcon. The empty getAll result
        // shows that such rows stay out of the history list.
        AppActivity shortcutEditor = openShortcutEditor();
        ((CheckBox) shortcutEditor.findViewById(R.id.chkFavourite)).performClick();
        ShortcutItem row = ShortcutItem.getFavorites().get(0);
        assertEquals("shortcut_favorite", row.getCategory());
        assertEquals(0, row.getIsWidget());
        assertNotNull(AppActivity.loadShortcutIcon("icon_history_" + row.getId() + ".png"));
        assertTrue(ShortcutItem.getAll().isEmpty());
    }

    @Test
    public void shapeAndColourChoicesAreStoredAndRedrawThePreview() {
        AppActivity editor = openEditor(appExtras());
        Bitmap circle = preview(editor);
        // The default shape leaves corner pixel (1,1) transparent.
        assertEquals(Color.TRANSPARENT, circle.getPixel(1, 1));

        ((Spinner) editor.findViewById(R.id.spinnerShape)).setSelection(1);
        idle();
        assertEquals(1, myApplication.prefs.getInt("iconlayershape", 0));
        assertEquals(R.drawable.icn_shape_square, myApplication.iconLayerShape);
        assertEquals(myApplication.iconLayerColor, preview(editor).getPixel(1, 1));

        ColorPicker wheel = editor.findViewById(R.id.colorPicker);
        // By default the wheel picker is shown and the preset spinner is hidden; a colour picked
        // on the wheel is stored and redraws the preview.
        assertEquals(View.GONE, editor.findViewById(R.id.spinnerColor).getVisibility());
        wheel.getOnColorSelectedListener().onColorSelected(Color.RED);
        assertEquals(Color.RED, myApplication.prefs.getInt("iconlayercolor", 0));
        assertEquals(Color.RED, preview(editor).getPixel(1, 1));

        // With isWheelcolorpicker false, a fresh editor hides the wheel and uses the preset
        // spinner, where position 2 gives the saffron colour.
        myApplication.prefs.edit().putBoolean("isWheelcolorpicker", false).commit();
        AppActivity presets = openEditor(appExtras());
        assertEquals(View.GONE, presets.findViewById(R.id.colorPicker).getVisibility());
        ((Spinner) presets.findViewById(R.id.spinnerColor)).setSelection(2);
        idle();
        int saffron = RuntimeEnvironment.getApplication().getResources().getColor(R.color.saffron);
        assertEquals(saffron, myApplication.iconLayerColor);
        assertNotEquals(Color.RED, preview(presets).getPixel(1, 1));
    }

    @Test
    public void anIconPackIsChosenAndItsIconGridOpens() {
        // An app with an org.adw.launcher.THEMES filter counts as an icon pack. The spinner then
        // has two entries: position 0, which later stores an empty pack, and the pack itself.
        installApp("com.example.pack", "Pack", "com.example.pack.Themes");
        TestSupport.addFilter(new ComponentName("com.example.pack", "com.example.pack.Themes"),
                new IntentFilter("org.adw.launcher.THEMES"));
        // The placeholder is cleared and then expected to be set again by the main screen's
        // launch; it is compared with the grid's first icon further down.
        myApplication.placeholderIcon = null;
        TestSupport.launch(new Intent());
        assertNotNull(myApplication.placeholderIcon);
        AppActivity editor = openEditor(appExtras());
        Spinner packs = editor.findViewById(R.id.spinnerIconPack);
        assertEquals(2, packs.getAdapter().getCount());

        // The fake resources must be in place before selecting the pack, because selecting loads
        // the pack's resources through the package manager.
        ShadowPackageManager.resources.put("com.example.pack", packResources());
        packs.setSelection(1);
        idle();
        assertEquals("com.example.pack", myApplication.prefs.getString("iconpack", ""));
        assertNotNull(preview(editor));
        assertTrue(myApplication.iconPack.hasIconPack);
        editor.findViewById(R.id.btnPickIcon).performClick();
        idle();
        // The icon picker is a dialog; its grid is found by walking the dialog's view tree.
        GridView grid = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The pack's drawable is a ColorDrawable, not a bitmap, so the first cell is expected to
        // show the placeholder bitmap instead.
        assertEquals(myApplication.placeholderIcon, ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap());

        // Position 0 must store an empty pack name and turn the pack off.
        packs.setSelection(0);
        idle();
        assertEquals("", myApplication.prefs.getString("iconpack", null));
        assertFalse(myApplication.iconPack.hasIconPack);
    }

    /**
     * An icon pack whose appfilter gives a scale factor that is not a number, and whose drawable
     * named after the calculator's launcher activity is not a bitmap.
     */
    private static Resources packResources() {
        Resources app = RuntimeEnvironment.getApplication().getResources();
        return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // appfilter resolves to id 1, the calculator's launcher drawable name to id 2, and
                // any other name to 0, Android's "not found" id.
                return name.equals("appfilter") ? 1 : name.equals("com_example_calc_com_example_calc_main") ? 2 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                XmlPullParser xml = Xml.newPullParser();
                try {
                    // The factor is not a number, so the pack's scale must be handled without a
                    // parse result.
                    xml.setInput(new StringReader("<resources><scale factor=\"big\"/></resources>"));
                } catch (XmlPullParserException e) {
                    throw new AssertionError(e);
                }
                // XmlResourceParser is an interface, so a proxy forwards each call to the
                // XmlPullParser method with the same name and parameter types.
                return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                        new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) ->
                                XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(xml, args));
            }

            @Override
            public Drawable getDrawable(int id) {
                // Every id gives the same blue ColorDrawable.
                return new ColorDrawable(Color.BLUE);
            }
        };
    }

    /**
     * Depth-first search in child order; returns the first GridView found, or null when the tree
     * has none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
