/*
 * Keeps push messages in the pushdata table of the DBHelper database, writing their title,
 * description, action and infoId and reading them back page by page. SQLite assigns the row id on
 * insert, so save ignores any id on the object, while update and delete look rows up by it. Each
 * method gets its own database from the helper.
 */
package com.selverel.app.aeon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selverel.app.aeon.receiver.PushData;

import java.util.ArrayList;
import java.util.List;

public class PushDataStore<T extends PushData> {

	private DBHelper dbHelper;

	public PushDataStore(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void save(T pushdata) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("INSERT INTO pushdata(title, description, action, infoId) VALUES (?, ?, ?, ?)",
				new Object[] { pushdata.getTitle(), pushdata.getDescription(), pushdata.getAction(), pushdata.getInfoId()});
		db.close();
	}

	public void delete(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM pushdata WHERE id = ? ", new Object[] { id });
	}

	public void update(T pushdata) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only the title is changed; the other fields of the object are not written.
		db.execSQL("UPDATE pushdata SET title = ? WHERE id = ? ", new Object[] { pushdata.getTitle(), pushdata.getId() });
	}

	public String findById(Integer id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM pushdata WHERE id = ?", new String[] { id.toString() });
		String pushdata = null;
		cursor.moveToFirst();
		return pushdata;
	}

	public List<PushData> getScrollAll(Integer offset, Integer maxResult) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("SELECT * FROM pushdata ORDER BY id ASC LIMIT ?, ?", new String[] { offset.toString(),
						maxResult.toString() });
		List<PushData> list = new ArrayList<PushData>();
		while (cursor.moveToNext()) {
			// Rows are built as plain PushData rather than T, which is why the list holds
			// PushData.
			PushData pushdata = new PushData();
			pushdata.setId(cursor.getInt(cursor.getColumnIndex("id")));
			pushdata.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			pushdata.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			pushdata.setAction(cursor.getString(cursor.getColumnIndex("action")));
			pushdata.setInfoId(cursor.getString(cursor.getColumnIndex("infoId")));
			list.add(pushdata);
		}
		return list;
	}

	public long getCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// COUNT(*) always yields exactly one row, so moveToFirst lands on it and column 0 holds
		// the total.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM pushdata", null);
		cursor.moveToFirst();
		return cursor.getLong(0);
	}
}
