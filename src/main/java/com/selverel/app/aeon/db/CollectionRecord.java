/*
 * Stores and reads saved items in the collectionRecord table of the SQLite database that DBHelper
 * creates, with every field of a bean held as text. Each method opens a database from the helper
 * for the one statement it runs. Single lookups match rows by id, and list lookups match rows by
 * favFlag.
 */
package com.selverel.app.aeon.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selverel.app.aeon.model.CollectionRecordBean;

import java.util.ArrayList;
import java.util.List;

public class CollectionRecord {

	/**
	 * Created per instance from the caller's context; the table it reaches is made in
	 * DBHelper.onCreate the first time the database is opened.
	 */
	private DBHelper dbHelper;

	public CollectionRecord(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 收藏
	 */
	public void save(CollectionRecordBean cb) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Values are bound as parameters in the same order as the column list. The table has no
		// key, so saving the same id twice leaves two rows.
		db.execSQL("insert into collectionRecord(id,icon,title,date,price,shopName,is_price,favFlag) values(?,?,?,?,?,?,?,?)",
				new Object[] { cb.getId(), cb.getIcon(), cb.getTitle(),
						cb.getDate(),cb.getPrice(),cb.getShopName(),cb.getIs_price(),cb.getFavFlag() });
		db.close();
	}

	/**
	 * 取消收藏
	 */
	public void delete(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row with this id, including duplicates left by repeated saves.
		db.execSQL("DELETE FROM collectionRecord WHERE id = ? ",
				new Object[] { id });
	}

	/**
	 * 查询收藏
	 */
	public CollectionRecordBean findById(String id) {
		// When no row matches, this empty bean is returned instead of null, so a miss can only be
		// told apart by its unset fields.
		CollectionRecordBean crb = new CollectionRecordBean();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM collectionRecord WHERE id = ?",
				new String[] { id });

		// Only the first matching row is read; any further rows with the same id are ignored.
		if (cursor.moveToFirst()) {
			crb.setId(cursor.getString(cursor.getColumnIndex("id")));
			crb.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			crb.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			crb.setDate(cursor.getString(cursor.getColumnIndex("date")));
			crb.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			crb.setShopName(cursor.getString(cursor.getColumnIndex("shopName")));
			crb.setIs_price(cursor.getString(cursor.getColumnIndex("is_price")));
			crb.setFavFlag(cursor.getString(cursor.getColumnIndex("favFlag")));
		}
		cursor.close();
		db.close();
		return crb;
	}
	
	/**
	 * 查询所有收藏
	 */
	public List<CollectionRecordBean> findAllById(String favFlag) {
		List<CollectionRecordBean> list = new ArrayList<CollectionRecordBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rows are filtered by favFlag. With no match the loop below never runs and an empty list
		// is returned.
		Cursor cursor = db.rawQuery("SELECT * FROM collectionRecord WHERE favFlag = ?",
				new String[] { favFlag });

		// The cursor starts before the first row, so each pass reads the next row until the cursor
		// runs out.
		while (cursor.moveToNext()) {
			CollectionRecordBean crb = new CollectionRecordBean();
			crb.setId(cursor.getString(cursor.getColumnIndex("id")));
			crb.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			crb.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			crb.setDate(cursor.getString(cursor.getColumnIndex("date")));
			crb.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			crb.setShopName(cursor.getString(cursor.getColumnIndex("shopName")));
			crb.setIs_price(cursor.getString(cursor.getColumnIndex("is_price")));
			crb.setFavFlag(cursor.getString(cursor.getColumnIndex("favFlag")));
			list.add(crb);
		}
		cursor.close();
		db.close();
		return list;
	}

}
