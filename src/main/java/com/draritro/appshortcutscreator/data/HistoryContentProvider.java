package com.draritro.appshortcutscreator.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class HistoryContentProvider  extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.draritro.appshortcutscreator.data.HistoryContentProvider/histories");

    private static final String AUTHORITY = "com.draritro.appshortcutscreator.data.HistoryContentProvider";
    private static final String BASE_PATH = "histories";
    private static final int ALLHISTORIES = 200;
    private static final int SINGLEHISTORY = 210;


    private HistoryDatabaseHelper helper;

    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    static {
        URI_MATCHER.addURI(AUTHORITY, BASE_PATH, ALLHISTORIES);
        URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#", SINGLEHISTORY);
    }

    @Override
    public int delete(Uri uri, String s, String[] as) {

            int cnt = 0;
            String taskId = null;
            String where = null;
            String[] whereArgs = null;

            SQLiteDatabase db = helper.getWritableDatabase();

            switch (URI_MATCHER.match(uri)) {
                case ALLHISTORIES:
                    cnt = db.delete(HistoryDatabaseHelper.TABLE_HISTORYMASTER, s, as);
                    break;

                case SINGLEHISTORY:
                    taskId = uri.getLastPathSegment();
                    if (TextUtils.isEmpty(s)) {
                        where = HistoryDatabaseHelper.HISTORYID + "=" + taskId;
                    } else {
                        where = s + " and " + HistoryDatabaseHelper.HISTORYID + "=" + taskId;
                        whereArgs = as;
                    }
                    cnt = db.delete(HistoryDatabaseHelper.TABLE_HISTORYMASTER, where, whereArgs);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
            }

            getContext().getContentResolver().notifyChange(uri, null);
            return cnt;

    }

    @Override
    public String getType(Uri uri) {
        String str;
        switch(URI_MATCHER.match(uri))
        {

            case 200:
                str = "vnd.android.cursor.dir/mt-histories";
                break;

            case 210:
                str = "vnd.android.cursor.item/mt-history";
                break;

            default:
                str = null;
                break;
        }
        return str;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        int j = URI_MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        long l = 0L;
        switch(j)
        {
            case 200:
                l = db.insert(HistoryDatabaseHelper.TABLE_HISTORYMASTER, null, contentvalues);
                break;
            default:
                l = 0L;
                break;
        }
        if(l > 0L)
        {
            Uri uri1 = ContentUris.withAppendedId(uri, l);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri1;
        } else
        {
            throw new SQLException((new StringBuilder("Failed to insert row into ")).append(uri).toString());
        }

    }

    @Override
    public boolean onCreate() {
        helper = new HistoryDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] as, String s, String[] as1, String s1) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        if(s1 != null && (s1.equalsIgnoreCase("DISTINCT_AUTHOR") || s1.equalsIgnoreCase("DISTINCT_CATEGORY")))
        {
            return helper.getReadableDatabase().rawQuery(s, null);
        }

            switch (URI_MATCHER.match(uri)) {
                case ALLHISTORIES:
                    sqLiteQueryBuilder.setTables(HistoryDatabaseHelper.TABLE_HISTORYMASTER);
                    break;
                case SINGLEHISTORY:
                    sqLiteQueryBuilder.setTables(HistoryDatabaseHelper.TABLE_HISTORYMASTER);
                    sqLiteQueryBuilder.appendWhere(HistoryDatabaseHelper.HISTORYID + "=" + uri.getLastPathSegment());
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI");
            }

            Cursor cursor = sqLiteQueryBuilder.query(helper.getReadableDatabase(), as, s, as1, null, null, s1);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        int i = URI_MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int j = 0;
        switch(i)
        {
            default:
                throw new IllegalArgumentException("Unknown URI");

            case 200:
                j = db.update(HistoryDatabaseHelper.TABLE_HISTORYMASTER, contentvalues, s, as);
                break;

            case 210:
                String s1 = uri.getLastPathSegment();
                StringBuilder stringbuilder = new StringBuilder((new StringBuilder()).append(HistoryDatabaseHelper.HISTORYID).append("=").append(s1).toString());
                if(!TextUtils.isEmpty(s))
                    stringbuilder.append((new StringBuilder(" AND ")).append(s).toString());
                j = db.update(HistoryDatabaseHelper.TABLE_HISTORYMASTER, contentvalues, stringbuilder.toString(), as);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return j;
    }
}
