/*
 * Exposes the single HistoryMaster table through a content URI. The collection path maps to bulk
 * operations, and a numeric child path maps to one row by _id. Each call gets the database from a
 * HistoryDatabaseHelper created in onCreate. A successful insert, update or delete notifies
 * observers, so cursors returned by query, which register for their URI, can refresh. Two special
 * sort-order keywords make query run the caller's selection as raw SQL.
 */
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
    /**
     * Codes returned by URI_MATCHER; they only need to be distinct from each other and from
     * NO_MATCH.
     */
    private static final int ALLHISTORIES = 200;
    private static final int SINGLEHISTORY = 210;


    private HistoryDatabaseHelper helper;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, BASE_PATH, ALLHISTORIES);
        // The # wildcard matches only a numeric segment. So histories/12 maps to SINGLEHISTORY,
        // while histories/abc gets NO_MATCH and reaches the default branches.
        URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#", SINGLEHISTORY);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

            int cnt = 0;
            String taskId = null;
            String where = null;
            String[] whereArgs = null;

            SQLiteDatabase db = helper.getWritableDatabase();

            switch (URI_MATCHER.match(uri)) {
                case ALLHISTORIES:
                    // The selection and its arguments pass through unchanged; a null selection
                    // deletes every row.
                    cnt = db.delete(HistoryDatabaseHelper.TABLE_HISTORYMASTER, selection, selectionArgs);
                    break;

                case SINGLEHISTORY:
                    taskId = uri.getLastPathSegment();
                    // The id from the path is appended after the caller's selection. For example,
                    // histories/5 with selection stars=? becomes "stars=? and _id=5", and the
                    // caller's args still bind the placeholder. With no selection the clause is
                    // just _id=5 and no args are passed.
                    if (TextUtils.isEmpty(selection)) {
                        where = HistoryDatabaseHelper.HISTORYID + "=" + taskId;
                    } else {
                        where = selection + " and " + HistoryDatabaseHelper.HISTORYID + "=" + taskId;
                        whereArgs = selectionArgs;
                    }
                    cnt = db.delete(HistoryDatabaseHelper.TABLE_HISTORYMASTER, where, whereArgs);
                    break;

                default:
                    throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
            }

            // Notifies observers of the URI as given, even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
            return cnt;

    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Directory type for the collection, item type for a single row, and null for an unmatched
        // URI.
        switch(URI_MATCHER.match(uri))
        {

            case ALLHISTORIES:
                type = "vnd.android.cursor.dir/mt-histories";
                break;

            case SINGLEHISTORY:
                type = "vnd.android.cursor.item/mt-history";
                break;

            default:
                type = null;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId;
        // Only the collection URI inserts anything; a single-row URI falls to the default branch.
        switch(URI_MATCHER.match(uri))
        {
            case ALLHISTORIES:
                // SQLiteDatabase.insert returns -1 on failure. Like the 0 set for any other URI,
                // that fails the rowId > 0 test below and ends in SQLException.
                rowId = db.insert(HistoryDatabaseHelper.TABLE_HISTORYMASTER, null, values);
                break;
            default:
                rowId = 0L;
                break;
        }
        if(rowId > 0L)
        {
            // For example, row 7 gives .../histories/7, which ShortcutItem.insert parses back to
            // 7.
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            // Observers are told about the collection URI, not the new row's URI.
            getContext().getContentResolver().notifyChange(uri, null);
            return rowUri;
        } else
        {
            throw new SQLException("Failed to insert row into " + uri);
        }

    }

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database. SQLiteOpenHelper opens it on the first
        // getWritableDatabase or getReadableDatabase call, which also runs its onCreate for a new
        // file.
        helper = new HistoryDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // With sortOrder DISTINCT_AUTHOR or DISTINCT_CATEGORY (in any case), selection is executed
        // as a whole SQL statement. The uri, projection and selectionArgs are ignored, and the
        // cursor gets no notification URI.
        if(sortOrder != null && (sortOrder.equalsIgnoreCase("DISTINCT_AUTHOR") || sortOrder.equalsIgnoreCase("DISTINCT_CATEGORY")))
        {
            return helper.getReadableDatabase().rawQuery(selection, null);
        }

            switch (URI_MATCHER.match(uri)) {
                case ALLHISTORIES:
                    sqLiteQueryBuilder.setTables(HistoryDatabaseHelper.TABLE_HISTORYMASTER);
                    break;
                case SINGLEHISTORY:
                    sqLiteQueryBuilder.setTables(HistoryDatabaseHelper.TABLE_HISTORYMASTER);
                    // The builder combines this condition with the caller's selection using AND,
                    // so a single-row query never returns any row but that id.
                    sqLiteQueryBuilder.appendWhere(HistoryDatabaseHelper.HISTORYID + "=" + uri.getLastPathSegment());
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI");
            }

            Cursor cursor = sqLiteQueryBuilder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            // Lets the cursor refresh when notifyChange is later called for this URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch(URI_MATCHER.match(uri))
        {
            // The default branch is listed first, but Java still jumps to the matching case, so
            // only unknown URIs throw.
            default:
                throw new IllegalArgumentException("Unknown URI");

            case ALLHISTORIES:
                count = db.update(HistoryDatabaseHelper.TABLE_HISTORYMASTER, values, selection, selectionArgs);
                break;

            case SINGLEHISTORY:
                String historyId = uri.getLastPathSegment();
                // Here the id comes first: histories/5 with selection stars>? gives "_id=5 AND
                // stars>?". The selectionArgs are passed even when selection is empty.
                StringBuilder where = new StringBuilder(HistoryDatabaseHelper.HISTORYID + "=" + historyId);
                if(!TextUtils.isEmpty(selection))
                    where.append(" AND " + selection);
                count = db.update(HistoryDatabaseHelper.TABLE_HISTORYMASTER, values, where.toString(), selectionArgs);
                break;
        }
        // Notifies observers even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
