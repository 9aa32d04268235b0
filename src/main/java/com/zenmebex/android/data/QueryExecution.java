/*
 * Gathers one SQLite query's parts and runs them on a given database: a fixed projection, a FROM
 * clause grown by appending a table and then left outer joins, and an optional GROUP BY.
 */
package com.zenmebex.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

public class QueryExecution {
    private final String[] projection;
    /**
     * Starts empty, so appendFrom must supply the table before any join is appended.
     */
    private String from = "";
    private String groupBy;

    public QueryExecution(String[] projection) {
        this.projection = projection;
    }

    public void appendFrom(String table) {
        from += table;
    }

    public void appendLeftOuterJoin(String table, String on) {
        from += " LEFT OUTER JOIN " + table + " ON " + on;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public boolean isProjecting(String column) {
        return projection != null && Arrays.asList(projection).contains(column);
    }

    public Cursor execute(SQLiteDatabase db, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(from, projection, selection, selectionArgs, groupBy, null, sortOrder);
    }
}
