/*
 * Keeps a score list in an SQLite table named scores, with one name column and one score column,
 * both stored as text. insert opens the helper's writable database and adds one row. selectAll
 * opens the readable database, walks every row through a cursor and copies each into a two-element
 * array. Both methods share the database that SQLiteOpenHelper opens on first use, and it stays
 * open until close() is called on the helper.
 */
package com.eltavo.trigems;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Score list kept in SQLite: one row per finished game, holding the player's name and score.
 */
public class SQLManager extends SQLiteOpenHelper {

	public SQLManager(Context context) {
		// Opens or creates scores.db at schema version 1. The null factory makes queries use the
		// default cursor.
		super(context, "scores.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key or unique constraint, so equal name and score pairs are all kept.
		// Scores are stored exactly as the caller's string.
		db.execSQL("CREATE TABLE scores (name TEXT, score TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String name, String score) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("score", score);
		// SQLiteDatabase.insert reports failure through its return value rather than an exception,
		// and that value is not read here.
		getWritableDatabase().insert("scores", null, values);
	}

	/**
	 * Every row as {name, score}, in insertion order.
	 */
	public List<String[]> selectAll() {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = getReadableDatabase().query("scores", new String[] { "name", "score" }, null, null, null,
				null, null);
		while (cursor.moveToNext()) {
			// Indexes 0 and 1 follow the projection order above, so each array is {name, score}.
			rows.add(new String[] { cursor.getString(0), cursor.getString(1) });
		}
		cursor.close();
		return rows;
	}
}
