/*
 * SQLite helper for the drafts database, which holds a single draft table at schema version 1. The
 * id column is an autoincrement primary key; the other columns store draft text, speaker, music,
 * scene and parameter fields.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DraftDbHelper extends SQLiteOpenHelper {

    DraftDbHelper(Context context) {
        super(context, "mydraft.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE draft (id INTEGER PRIMARY KEY AUTOINCREMENT, drafts_id TEXT, user_id TEXT, work_name TEXT, works_text TEXT, " +
                "update_at INTEGER, draft_type INTEGER, speaker_no INTEGER, speaker_name TEXT, speaker_url TEXT, bgmusic_no INTEGER, " +
                "bgmusic_name TEXT, bgmusic_url TEXT, scene_no INTEGER, scene_name TEXT, scene_url TEXT, rate INTEGER, advancedparams TEXT, " +
                "bgmusic_local_location TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it, deleting every stored draft.
        db.execSQL("DROP TABLE IF EXISTS draft");
        onCreate(db);
    }

}
