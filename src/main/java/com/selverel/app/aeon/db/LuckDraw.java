/*
 * Saves and looks up draw records in the luckDraw table of the DBHelper database, opening and
 * closing a database on each call.
 */
package com.selverel.app.aeon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LuckDraw {

	private DBHelper dbHelper;

	public LuckDraw(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 保存抽奖记录
	 */
	public void save(String id, String is_luck) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("insert into luckDraw(id,is_luck) values(?,?)",
				new Object[] { id, is_luck });
		db.close();
	}

	/**
	 * Returns the stored id if a row with this id exists and null otherwise, so a non-null result
	 * only signals presence; is_luck is never read.
	 */
	public String findById(String id) {
		String foundId = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM luckDraw WHERE id = ?",
				new String[] { id });

		if (cursor.moveToFirst()) {
			foundId = cursor.getString(cursor.getColumnIndex("id"));
		}
		cursor.close();
		db.close();
		return foundId;
	}

}
