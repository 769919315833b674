/*
 * Maps one HistoryMaster row to a plain object and offers static helpers that insert, read and
 * delete rows through HistoryContentProvider. They reach the provider through the application-wide
 * context in myApplication.appContext. Writes build ContentValues from the getters. Reads fill a
 * new object from every column in HistoryDatabaseHelper.COLUMNS, looked up by name. The list
 * readers filter differently: getAll filters in Java to widget rows that are not favorites, while
 * getFavorites filters in SQL on the category. The rating field is neither written nor read by
 * these helpers, so the stars column stays unmapped.
 */
package com.draritro.appshortcutscreator.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.draritro.appshortcutscreator.myApplication;

import java.util.ArrayList;
import java.util.List;

public class ShortcutItem {

    private int id;
    private String shortcutName;
    private String description;
    private String packageName;
    private String activityName;
    private String category;
    private String iconImagePath;
    /**
     * Only set through setRating; insert skips the stars column and no reader fills this field.
     */
    private String rating;
    private long createdOn;
    private int createdOnDay;
    private int createdOnMonth;
    private int createdOnYear;
    /**
     * Held as text although the column is declared INTEGER; setPushFlag turns null into an empty
     * string.
     */
    private String pushFlag;
    private int isShortcut;
    /**
     * getAll and deleteWidgets test only for zero versus nonzero here.
     */
    private int isWidget;
    private int widgetId;


    /**
     * Returns the new row's _id, or -1 if anything fails, including the SQLException the provider
     * throws when an insert is rejected. The id and rating fields are not written, so SQLite
     * assigns _id itself.
     */
    public static int insert(ShortcutItem item){


        int rowId = -1;
        try {

            ContentValues values = new ContentValues();
            values.put(HistoryDatabaseHelper.ACTIVITYNAME, item.getActivityName());
            values.put(HistoryDatabaseHelper.CATEGORY, item.getCategory());
            values.put(HistoryDatabaseHelper.DESCRIPTION, item.getDescription());
            values.put(HistoryDatabaseHelper.ICONIMAGEPATH, item.getIconImagePath());
            values.put(HistoryDatabaseHelper.PACKAGENAME, item.getPackageName());
            values.put(HistoryDatabaseHelper.SHORTCUTNAME, item.getShortcutName());
            values.put(HistoryDatabaseHelper.CREATEDON, item.getCreatedOn());
            values.put(HistoryDatabaseHelper.CREATEDONDAY, item.getCreatedOnDay());
            values.put(HistoryDatabaseHelper.CREATEDONMONTH, item.getCreatedOnMonth());
            values.put(HistoryDatabaseHelper.CREATEDONYEAR, item.getCreatedOnYear());
            values.put(HistoryDatabaseHelper.PUSHFLAG,item.getPushFlag());
            values.put(HistoryDatabaseHelper.ISSHORTCUT, item.getIsShortcut());
            values.put(HistoryDatabaseHelper.ISWIDGET,item.getIsWidget());
            values.put(HistoryDatabaseHelper.WIDGETID, item.getWidgetId());

            // The provider returns CONTENT_URI with the new id appended, for example
            // .../histories/42, and parseId reads 42 back from the last segment.
            Uri uri = myApplication.appContext.getContentResolver().insert(HistoryContentProvider.CONTENT_URI, values);
            // Narrowed from long to int, so ids beyond Integer.MAX_VALUE do not fit.
            rowId = (int) ContentUris.parseId(uri);

        } catch (Exception e) {
            rowId=-1;
        }



        return rowId;
    }


    /**
     * Looks up one row by _id through the single-row URI and returns null when no row has that id.
     */
    public static ShortcutItem getById(int historyid){



        ShortcutItem item = new ShortcutItem();

        // COLUMNS names every table column, so each getColumnIndex below finds its column. A name
        // left out of the projection would yield -1.
        String[] projection = HistoryDatabaseHelper.COLUMNS;

        // For example, historyid 12 gives .../histories/12, which the provider matches as a single
        // row and restricts to _id=12.
        Uri uri = Uri.parse(HistoryContentProvider.CONTENT_URI + "/" + historyid);
        Cursor cursor = myApplication.appContext.getContentResolver().query(uri, projection, null,
                null, null);
        // An empty result closes the cursor and returns null; otherwise the first row is read.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // _id is read as text and parsed to int. pushFlag goes through setPushFlag, so a NULL
        // there becomes an empty string.
        item.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.HISTORYID))));
        item.setActivityName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ACTIVITYNAME)));
        item.setCategory(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.CATEGORY)));
        item.setDescription(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.DESCRIPTION)));
        item.setPushFlag(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PUSHFLAG)));
        item.setIconImagePath(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ICONIMAGEPATH)));
        item.setPackageName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PACKAGENAME)));
        item.setShortcutName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.SHORTCUTNAME)));
        // createdOn is read with getLong and the day, month and year parts with getInt, matching
        // how insert wrote them.
        item.setCreatedOn(cursor.getLong(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDON)));
        item.setCreatedOnDay(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONDAY)));
        item.setCreatedOnMonth(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONMONTH)));
        item.setCreatedOnYear(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONYEAR)));
        item.setIsShortcut(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISSHORTCUT)));
        item.setIsWidget(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISWIDGET)));
        item.setWidgetId(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.WIDGETID)));

        // Closed before returning; the item keeps its own values.
        cursor.close();

        return item;



    }


    /**
     * Finds a row by widget id using a bound argument and returns null when none matches. If
     * several rows share the id, only the first in the cursor is returned, since no sort order is
     * given.
     */
    public static ShortcutItem getByWidgetId(int widgetid){



        ShortcutItem item = new ShortcutItem();

        // The widget id is bound as a string, for example "37"; the column's INTEGER affinity
        // makes SQLite compare it as the number 37.
        final String[] WHERE_CLAUSE = new String[]{"" + widgetid};
        String[] projection = HistoryDatabaseHelper.COLUMNS;

        String selection = HistoryDatabaseHelper.WIDGETID + " = ? ";
        Uri uri = HistoryContentProvider.CONTENT_URI;
        Cursor cursor = myApplication.appContext.getContentResolver().query(uri, projection, selection,
                WHERE_CLAUSE, null);
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        item.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.HISTORYID))));
        item.setActivityName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ACTIVITYNAME)));
        item.setCategory(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.CATEGORY)));
        item.setPushFlag(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PUSHFLAG)));
        item.setDescription(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.DESCRIPTION)));
        item.setIconImagePath(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ICONIMAGEPATH)));
        item.setPackageName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PACKAGENAME)));
        item.setShortcutName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.SHORTCUTNAME)));
        item.setCreatedOn(cursor.getLong(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDON)));
        item.setCreatedOnDay(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONDAY)));
        item.setCreatedOnMonth(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONMONTH)));
        item.setCreatedOnYear(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONYEAR)));
        item.setIsShortcut(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISSHORTCUT)));
        item.setIsWidget(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISWIDGET)));
        item.setWidgetId(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.WIDGETID)));

        // Closed after the row has been copied into the item.
        cursor.close();

        return item;



    }

    /**
     * Reads every row in ascending _id order, but keeps only rows with a nonzero iswidget whose
     * category is not shortcut_favorite.
     */
    public static List<ShortcutItem> getAll() {


        List<ShortcutItem> itemList = new ArrayList<ShortcutItem>();

        String[] projection = HistoryDatabaseHelper.COLUMNS;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = HistoryDatabaseHelper.HISTORYID;
        Uri uri = HistoryContentProvider.CONTENT_URI;
        ContentResolver cr = myApplication.appContext.getContentResolver();

        // The sort order _id is neither DISTINCT keyword, so the provider takes its normal query
        // path.
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        // An empty table skips the loop and yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                ShortcutItem item = new ShortcutItem();
                item.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.HISTORYID))));
                item.setActivityName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ACTIVITYNAME)));
                item.setPushFlag(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PUSHFLAG)));
                item.setCategory(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.CATEGORY)));
                item.setDescription(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.DESCRIPTION)));
                item.setIconImagePath(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ICONIMAGEPATH)));
                item.setPackageName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PACKAGENAME)));
                item.setShortcutName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.SHORTCUTNAME)));
                item.setCreatedOn(cursor.getLong(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDON)));
                item.setCreatedOnDay(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONDAY)));
                item.setCreatedOnMonth(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONMONTH)));
                item.setCreatedOnYear(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONYEAR)));
                item.setIsShortcut(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISSHORTCUT)));
                item.setIsWidget(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISWIDGET)));
                item.setWidgetId(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.WIDGETID)));

                // A continue inside a do-while jumps to the while test, so the cursor still
                // advances past a skipped row. Because of the ||, category is checked only for
                // widget rows. For example, iswidget 1 with category shortcut_favorite is dropped,
                // while iswidget 1 with any other category is kept.
                if(item.getIsWidget()==0 || item.getCategory().equals("shortcut_favorite")){
                    continue;
                }
                itemList.add(item);
            } while (cursor.moveToNext());
        }


        cursor.close();

        return itemList;
    }


    /**
     * Returns every row whose category is shortcut_favorite, widget or not, in ascending _id
     * order. The filter runs in SQL rather than in the loop.
     */
    public static List<ShortcutItem> getFavorites() {


        List<ShortcutItem> itemList = new ArrayList<ShortcutItem>();

        String[] projection = HistoryDatabaseHelper.COLUMNS;
        String selection = HistoryDatabaseHelper.CATEGORY + " = ? ";
        String[] selectionArgs = new String[]{"shortcut_favorite"};
        String sortOrder = HistoryDatabaseHelper.HISTORYID;
        Uri uri = HistoryContentProvider.CONTENT_URI;
        ContentResolver cr = myApplication.appContext.getContentResolver();

        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
        // No matching rows gives an empty list.
        if (cursor.moveToFirst()) {
            do {
                ShortcutItem item = new ShortcutItem();
                item.setId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.HISTORYID))));
                item.setActivityName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ACTIVITYNAME)));
                item.setPushFlag(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PUSHFLAG)));
                item.setCategory(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.CATEGORY)));
                item.setDescription(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.DESCRIPTION)));
                item.setIconImagePath(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.ICONIMAGEPATH)));
                item.setPackageName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.PACKAGENAME)));
                item.setShortcutName(cursor.getString(cursor.getColumnIndex(HistoryDatabaseHelper.SHORTCUTNAME)));
                item.setCreatedOn(cursor.getLong(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDON)));
                item.setCreatedOnDay(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONDAY)));
                item.setCreatedOnMonth(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONMONTH)));
                item.setCreatedOnYear(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.CREATEDONYEAR)));
                item.setIsShortcut(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISSHORTCUT)));
                item.setIsWidget(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.ISWIDGET)));
                item.setWidgetId(cursor.getInt(cursor.getColumnIndex(HistoryDatabaseHelper.WIDGETID)));


                itemList.add(item);
            } while (cursor.moveToNext());
        }


        // Closed only after every row has been copied.
        cursor.close();

        return itemList;
    }


    /**
     * Deletes every row whose iswidget is not 0, favorites included, and keeps rows with iswidget
     * 0. The provider then notifies observers of CONTENT_URI.
     */
    public static void deleteWidgets(){
        // The 0 is bound as the string "0"; the column's INTEGER affinity turns the comparison
        // numeric.
        final String[] WHERE_CLAUSE = new String[]{"" + 0};

        myApplication.appContext.getContentResolver().delete(HistoryContentProvider.CONTENT_URI, HistoryDatabaseHelper.ISWIDGET+" != ? ", WHERE_CLAUSE);
    }



    public int getIsShortcut() {
        return isShortcut;
    }

    public void setIsShortcut(int isShortcut) {
        this.isShortcut = isShortcut;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setShortcutName(String shortcutName) {
        this.shortcutName = shortcutName;
    }

    public int getIsWidget() {
        return isWidget;
    }

    public void setIsWidget(int isWidget) {
        this.isWidget = isWidget;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatedOnDay(int createdOnDay) {
        this.createdOnDay = createdOnDay;
    }

    public String getDescription() {
        return description;
    }

    public void setIconImagePath(String iconImagePath) {
        this.iconImagePath = iconImagePath;
    }

    public void setCreatedOnMonth(int createdOnMonth) {
        this.createdOnMonth = createdOnMonth;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setCreatedOnYear(int createdOnYear) {
        this.createdOnYear = createdOnYear;
    }

    public String getActivityName() {
        return activityName;
    }



    /**
     * Stores an empty string in place of null, so items filled by the readers never carry a null
     * push flag.
     */
    public void setPushFlag(String pushFlag) {
        if(pushFlag!=null) {
            this.pushFlag = pushFlag;
        }
        if(pushFlag==null){
            this.pushFlag="";
        }
    }

    public String getCategory() {
        return category;
    }

    public String getIconImagePath() {
        return iconImagePath;
    }

    /**
     * Null only on an item whose setPushFlag was never called; insert then writes NULL to the
     * column.
     */
    public String getPushFlag() {
        return pushFlag;
    }

    /**
     * insert writes this value as a long into the DATE column.
     */
    public long getCreatedOn() {
        return createdOn;
    }

    public int getCreatedOnDay() {
        return createdOnDay;
    }

    public int getCreatedOnMonth() {
        return createdOnMonth;
    }

    public int getCreatedOnYear() {
        return createdOnYear;
    }


}
