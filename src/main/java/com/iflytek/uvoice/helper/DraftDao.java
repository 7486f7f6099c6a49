/*
 * Stores and reads draft records in the SQLite table "draft" through a DraftDbHelper built from
 * the activity. Each public method opens a writable database and runs one insert, update, delete
 * or query keyed by either the local "id" column or the "drafts_id" column. Each method then
 * closes the database, and any cursor it opened, in a finally block before returning. Insert and
 * update both need a logged-in user id from UserManager and write it into "user_id". A missing row
 * is reported as -1, null or false rather than as an exception.
 */
package com.iflytek.uvoice.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserDrafts;

public class DraftDao {
	private DraftDbHelper helper;
	private static final String[] DRAFT_COLUMNS = new String[] {"drafts_id","user_id","work_name","works_text","update_at",
			"draft_type", "speaker_no", "speaker_name", "speaker_url", "bgmusic_no", "bgmusic_name", "bgmusic_url",
			"scene_no", "scene_name", "scene_url", "rate", "advancedparams", "bgmusic_local_location"};

	private static final String[] COUNT_COLUMNS = new String[] { "COUNT(1)" };
	
	/**
	 * Projection for the existence checks and id lookups, which only need the row key.
	 */
	private static final String[] ID_COLUMNS = new String[] { "id" };
	
	private final Activity activity;
	
	public DraftDao(final Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Creates the helper on first use and reuses it afterwards; only deleteById goes through this
	 * cache, while the other methods build a fresh helper on each call.
	 */
	private DraftDbHelper getHelper(){
		
		if(helper == null){
			helper = new DraftDbHelper(activity);
		}
		
		return helper;
	}
	
	/**
	 * Closes the cursor before the database that produced it; either may be null, so callers pass
	 * null when they opened no cursor or when getWritableDatabase threw before assignment.
	 */
	private static void closeQuietly(final Cursor cursor, final SQLiteDatabase db){
		
		if(cursor != null){
			cursor.close();
		}
		
		if(db != null){
			db.close();
		}
	}

	/**
	 * Returns the number of rows removed, so 0 when no row has that id.
	 */
	public int deleteById(final long id){
		
		SQLiteDatabase db = null;
		
		try {
			db = getHelper().getWritableDatabase();
			
			String whereClause;
			String[] whereArgs;
			
			whereClause = "id=?";
			// Converts the long to a bind argument, for example 42 becomes "42".
			whereArgs = new String[]{"" + id};
			
			return db.delete("draft", whereClause, whereArgs);
			
		} finally {
			// The delete count is already computed when this runs, so closing the database does
			// not affect the returned value.
			closeQuietly(null, db);
		}
		
	}

	/**
	 * Checks with a query that a row with message.id exists before updating it; returns -1 when
	 * the row is missing or no user is logged in, otherwise the number of rows changed.
	 */
	public int updateDraft(final UserDrafts message) {
		
		SQLiteDatabase db = null;
		
		Cursor cursor = null;
		
		DraftDbHelper helper = new DraftDbHelper(activity);
		
		try {
			
			db = helper.getWritableDatabase();
			
			String selection = "id=?";
			
			String[] selectionArgs = new String[]{""+message.id};
			cursor = db.query("draft", ID_COLUMNS, selection, selectionArgs, null,
					null, null, null);

			if (cursor.moveToNext()) {
				
				String userId = UserManager.getInstance().getUserId();
				if (userId == null) {
					return -1;
				}
				ContentValues values = new ContentValues();
				values.put("user_id", UserManager.getInstance().getUserId());
				// A drafts_id of "-1" is not written, so the stored drafts_id keeps its current
				// value; a null drafts_id throws NullPointerException here.
				if (!message.drafts_id.equals("-1"))
					values.put("drafts_id", message.drafts_id);
				values.put("work_name", message.work_name);
				values.put("works_text", message.works_text);
				values.put("update_at", message.update_at);
				values.put("draft_type", message.drafts_type);
				values.put("speaker_no", message.speaker_no);
				values.put("speaker_name",message.speaker_name);
				values.put("speaker_url", message.speaker_url);
				values.put("bgmusic_no", message.bgmusic_no);
				values.put("bgmusic_name", message.bgmusic_name);
				values.put("bgmusic_url", message.bgmusic_url);
				values.put("scene_no", message.scene_no);
				values.put("scene_name", message.scene_name);
				values.put("scene_url", message.scene_url);
				// Integer.MIN_VALUE is stored as 50 and a null advanced_params as an empty string;
				// insertDraft applies neither default.
				values.put("rate", message.rate == Integer.MIN_VALUE ? 50 : message.rate);
				values.put("advancedparams", message.advanced_params == null ? "" : message.advanced_params);
				values.put("bgmusic_local_location", message.bgmusic_local_location);
				
				String whereClause = "id=?";
				String[] whereArgs = new String[]{""+message.id};
				
				return db.update("draft", values, whereClause, whereArgs);
			} else {
				return -1;
			}
			
		} finally {
			closeQuietly(cursor, db);
		}

	}

	/**
	 * Maps the first row whose drafts_id matches into a UserDrafts, or returns null when none
	 * matches; the loop returns on its first pass, so at most one row is read.
	 */
	public UserDrafts findByDraftsId(final String draftsId) {
		
		Cursor cursor = null;
		
		SQLiteDatabase db = null;
		
		DraftDbHelper helper = new DraftDbHelper(activity);
		
		try {
			
			db = helper.getWritableDatabase();
			
			String selection = "drafts_id=?";
			
			String[] selectionArgs = new String[]{draftsId};
			// A null projection selects every column, including "id", which is read below.
			cursor = db.query("draft", null, selection, selectionArgs, null,
					null, null, null);

			if (cursor == null) {
				return null;
			}

            while (cursor.moveToNext()) {

                UserDrafts userDraft = new UserDrafts();

                userDraft.id = cursor.getInt(cursor.getColumnIndex("id"));
                userDraft.drafts_id = cursor.getString(cursor.getColumnIndex("drafts_id"));
                userDraft.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                userDraft.work_name = cursor.getString(cursor.getColumnIndex("work_name"));
                userDraft.works_text = cursor.getString(cursor.getColumnIndex("works_text"));
                // update_at and scene_no are read back as ints, whatever type was written for
                // them.
                userDraft.update_at = cursor.getInt(cursor.getColumnIndex("update_at"));
                userDraft.drafts_type = cursor.getInt(cursor.getColumnIndex("draft_type"));

                userDraft.speaker_no = cursor.getString(cursor.getColumnIndex("speaker_no"));
                userDraft.speaker_name = cursor.getString(cursor.getColumnIndex("speaker_name"));
                userDraft.speaker_url = cursor.getString(cursor.getColumnIndex("speaker_url"));

                userDraft.bgmusic_no =cursor.getString(cursor.getColumnIndex("bgmusic_no"));
                userDraft.bgmusic_name =cursor.getString(cursor.getColumnIndex("bgmusic_name"));
                userDraft.bgmusic_url =cursor.getString(cursor.getColumnIndex("bgmusic_url"));

                userDraft.scene_no = cursor.getInt(cursor.getColumnIndex("scene_no"));
                userDraft.scene_name =cursor.getString(cursor.getColumnIndex("scene_name"));
                userDraft.scene_url = cursor.getString(cursor.getColumnIndex("scene_url"));

                userDraft.rate = cursor.getInt(cursor.getColumnIndex("rate"));
                userDraft.advanced_params = cursor.getString(cursor.getColumnIndex("advancedparams"));
                userDraft.bgmusic_local_location = cursor.getString(cursor.getColumnIndex("bgmusic_local_location"));

                return userDraft;
            }

			return null;
			
		} finally {
			closeQuietly(cursor, db);
		}

	}

	/**
	 * Returns the local id for a drafts_id, or -1 if nothing matches; when several rows share the
	 * drafts_id, the first row the query yields wins.
	 */
	public int getIdByDraftsId(final String draftsId) {
		
		SQLiteDatabase db = null;
		
		Cursor cursor = null;
		
		DraftDbHelper helper = new DraftDbHelper(activity);
		
		try {
			
			db = helper.getWritableDatabase();
			
			String selection = "drafts_id=?";
			
			String[] selectionArgs = new String[]{draftsId};
			cursor = db.query("draft", ID_COLUMNS, selection, selectionArgs, null,
					null, null, null);
			
			// Checks for a null cursor before moveToNext, so a missing cursor also yields -1.
			if(cursor == null || !cursor.moveToNext()){
				return -1;
			}
			
			return cursor.getInt(cursor.getColumnIndex("id"));
			
		} finally {
			closeQuietly(cursor, db);
		}
		
	}

	/**
	 * 若插入成功，则返回行id，否则，返回数值为负表明出错。-2表未登录
	 */
	public long insertDraft(UserDrafts message) {
		
		// Returns -2 before touching the database when no user is logged in; SQLiteDatabase.insert
		// itself returns -1 on failure, so any negative result means nothing was stored.
		if(UserManager.getInstance().getUserId() == null){
			return -2;
		}
		DraftDbHelper helper = new DraftDbHelper(activity);
		ContentValues values = new ContentValues();
		values.put("user_id", UserManager.getInstance().getUserId());
		// As in updateDraft, "-1" leaves drafts_id out, so the new row gets the column's table
		// default.
		if (!message.drafts_id.equals("-1"))
			values.put("drafts_id", message.drafts_id);
		
		values.put("user_id", UserManager.getInstance().getUserId());
        values.put("work_name", message.work_name);
        values.put("works_text", message.works_text);
        values.put("update_at", message.update_at);
        values.put("draft_type", message.drafts_type);
        values.put("speaker_no", message.speaker_no);
        values.put("speaker_name",message.speaker_name);
        values.put("speaker_url", message.speaker_url);

        values.put("bgmusic_no", message.bgmusic_no);
        values.put("bgmusic_name", message.bgmusic_name);
        values.put("bgmusic_url", message.bgmusic_url);

		values.put("scene_no", message.scene_no);
        values.put("scene_name", message.scene_name);
        values.put("scene_url", message.scene_url);

        // Stored as given: a rate of Integer.MIN_VALUE or a null advanced_params is not replaced
        // here, unlike in updateDraft.
        values.put("rate", message.rate);
        values.put("advancedparams", message.advanced_params);
		values.put("bgmusic_local_location", message.bgmusic_local_location);

		SQLiteDatabase db = null;

		try {
			db = helper.getWritableDatabase();
			return db.insert("draft", null, values);
		} finally {
			closeQuietly(null, db);
		}
	}

	/**
	 * Returns true when at least one row has this id; the cursor is only stepped once, so
	 * duplicates are not counted.
	 */
	public boolean existsById(long id) {
		
		SQLiteDatabase db = null;
		
		Cursor cursor = null;
		
		DraftDbHelper helper = new DraftDbHelper(activity);
		
		try {
			
			db = helper.getWritableDatabase();
			
			String selection = "id=?";
			
			String[] selectionArgs = new String[]{"" + id};
			
			cursor = db.query("draft", ID_COLUMNS, selection, selectionArgs, null,
					null, null, null);
			
			if(cursor == null || !cursor.moveToNext()){
				return false;
			}
			
			return true;
			
		} finally {
			closeQuietly(cursor, db);
		}
	}

}
