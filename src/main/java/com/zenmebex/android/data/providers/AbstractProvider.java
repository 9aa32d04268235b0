/*
 * Serves content URIs whose second path segment is a gathering id, and sends each query, insert,
 * update and delete to that gathering's database and to the primary table a subclass names.
 * Subclasses supply the URI matcher, the table and whether inserts replace rows on conflict, and
 * may extend the FROM clause through prepareQuery. When the matcher returns code 2, the last path
 * segment is added as an _id condition, so the call touches a single row.
 */
package com.zenmebex.android.data.providers;

import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenmebex.android.data.*;

import java.util.*;

public abstract class AbstractProvider extends ContentProvider {
    /**
     * Caches one helper per gathering id, and is read and filled only inside the synchronized
     * getDatabase.
     */
    private final Map<Long, GatheringDatabase> databases = new HashMap<>();

    protected abstract UriMatcher getUriMatcher();

    protected abstract String getPrimaryTableName();

    protected abstract boolean insertOrReplace();

    protected void prepareQuery(QueryExecution queryExecution) {
        queryExecution.appendFrom(getPrimaryTableName());
    }

    public boolean onCreate() {
        return true;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryExecution queryExecution = new QueryExecution(projection);
        prepareQuery(queryExecution);
        return queryExecution.execute(getDatabase(getGatheringId(uri)), where(uri, selection), args(uri, selectionArgs), sortOrder);
    }

    public Uri insert(Uri uri, ContentValues values) {
        // Appends the row id returned by the insert, so an insert into gathering 7's list URI
        // yields that URI followed by the new id.
        return ContentUris.withAppendedId(uri, insert(match(uri), uri, values));
    }

    protected long insert(int match, Uri uri, ContentValues contentValues) {
        return getDatabase(getGatheringId(uri)).insertWithOnConflict(getPrimaryTableName(), null, contentValues,
                insertOrReplace() ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_NONE);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase(getGatheringId(uri)).update(getPrimaryTableName(), values, where(uri, selection), args(uri, selectionArgs));
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getDatabase(getGatheringId(uri)).delete(getPrimaryTableName(), where(uri, selection), args(uri, selectionArgs));
    }

    protected long getGatheringId(Uri uri) {
        // Runs first so that an unknown URI throws IllegalArgumentException before the path is
        // parsed.
        match(uri);
        return Long.parseLong(uri.getPathSegments().get(1));
    }

    protected synchronized SQLiteDatabase getDatabase(long gatheringId) {
        return databases.computeIfAbsent(gatheringId, id -> new GatheringDatabase(getContext(), id)).getWritableDatabase();
    }

    private int match(Uri uri) {
        int match = getUriMatcher().match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return match;
    }

    // Code 2 is the item path.
    private String where(Uri uri, String selection) {
        // With an item URI and the caller selection "name = ?", this gives "(name = ?) AND
        // (table._id = ?)", and args appends the id last so the placeholders line up.
        return match(uri) == 2 ? DatabaseUtils.concatenateWhere(selection, getPrimaryTableName() + "._id = ?") : selection;
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        String[] id = {uri.getLastPathSegment()};
        return match(uri) == 2 ? DatabaseUtils.appendSelectionArgs(selectionArgs, id) : selectionArgs;
    }
}
