/*
 * Defines the schema of the single HistoryMaster table and the column-name constants that the
 * provider and ShortcutItem share. It creates that table the first time the database named by
 * DATABASE_NAME is opened. SQLiteOpenHelper calls onCreate only when no database file exists yet,
 * and calls onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
package com.draritro.appshortcutscreator.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    private static final String DATABASE_NAME = "appshortcutmaker";
    private static final int DATABASE_VERSION = 1;


    //----- HISTORYMASTER Table Details -------//
    public static final String TABLE_HISTORYMASTER = "HistoryMaster";
    /**
     * Declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid and holds the id that an insert
     * returns.
     */
    public static final String HISTORYID = "_id";
    public static final String SHORTCUTNAME="shortcutname";
    public static final String DESCRIPTION="description";
    public static final String PACKAGENAME="packagename";
    public static final String ACTIVITYNAME="activityname";
    public static final String CATEGORY="category";
    public static final String ICONIMAGEPATH="iconimagepath";
    public static final String STARS="stars";
    public static final String CREATEDON="createdon";
    public static final String CREATEDONDAY="createdonday";
    public static final String CREATEDONMONTH="createdonmonth";
    public static final String CREATEDONYEAR="createdonyear";
    public static final String PUSHFLAG="push_flag";
    public static final String ISSHORTCUT="isshortcut";
    public static final String ISWIDGET="iswidget";
    public static final String WIDGETID="widgetid";

    /**
     * Default projection for ShortcutItem's readers. Its order differs from the table's, but the
     * readers look columns up by name, so order does not matter. Every name listed must exist in
     * the table, or SQLite rejects the query.
     */
    public static final String[] COLUMNS = new String[]{
            HISTORYID,
            SHORTCUTNAME,
            DESCRIPTION,
            PACKAGENAME,
            ACTIVITYNAME,
            CATEGORY,
            ICONIMAGEPATH,
            STARS,
            PUSHFLAG,
            ISSHORTCUT,
            ISWIDGET,
            WIDGETID,
            CREATEDON,
            CREATEDONDAY,
            CREATEDONMONTH,
            CREATEDONYEAR
    };

    public HistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATEDON is declared DATE, which SQLite gives NUMERIC affinity, so the long written by
        // ShortcutItem is stored as an integer.
        String CREATE_TABLE_HISTORYMASTER = "CREATE TABLE "+TABLE_HISTORYMASTER+
                "("+HISTORYID +" INTEGER PRIMARY KEY,"+
                SHORTCUTNAME+" TEXT,"+
                PACKAGENAME+" TEXT,"+
                CATEGORY+" TEXT,"+
                DESCRIPTION+" TEXT,"+
                ACTIVITYNAME+" TEXT,"+
                ICONIMAGEPATH+" TEXT,"+
                STARS+" INTEGER,"+
                CREATEDONDAY+" INTEGER,"+
                ISWIDGET+" INTEGER,"+
                WIDGETID+" INTEGER,"+
                ISSHORTCUT+" INTEGER,"+
                CREATEDONMONTH+" INTEGER,"+
                CREATEDONYEAR+" INTEGER,"+
                CREATEDON+" DATE,"+
                PUSHFLAG+" INTEGER"+")";
        // Runs only inside onCreate, so it never meets an existing HistoryMaster table.
        db.execSQL(CREATE_TABLE_HISTORYMASTER);
    }

    /**
     * The body is empty, so raising DATABASE_VERSION leaves an existing table as onCreate built
     * it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
