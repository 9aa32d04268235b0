/*
 * Opens one SQLite file per gathering id at schema version 1 and creates tables for message
 * groups, their messages and per-message read times.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.database.sqlite.*;

public class GatheringDatabase extends SQLiteOpenHelper {
    public GatheringDatabase(Context context, long gatheringId) {
        // Gathering 7 maps to the file gathering_7.db, so gatherings never share tables.
        super(context, "gathering_" + gatheringId + ".db", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message_groups (_id INTEGER PRIMARY KEY, name)");
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY, message_group_id, body, sort_sent_at, author_id, author_kind, content_type, author_is_current_user)");
        db.execSQL("CREATE TABLE message_states (message_id, read_at)");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
