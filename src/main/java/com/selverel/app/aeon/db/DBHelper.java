/*
 * Creates the local SQLite database named "db" at version 1 and defines its three tables, which
 * CollectionRecord, LuckDraw and PushDataStore all open through this helper.
 */
package com.selverel.app.aeon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		super(context, "db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only pushdata has a generated key; PushDataStore deletes, updates and pages by this
		// autoincrement id.
		db.execSQL("CREATE TABLE pushdata"
				+ "(id integer primary key autoincrement, title varchar(50), description varchar(50), action varchar(50), infoId varchar(50))");
		

		// collectionRecord and luckDraw keep ids as plain text with no primary key, so duplicate
		// ids are allowed.
		db.execSQL("CREATE TABLE IF NOT EXISTS collectionRecord(id varcahr(50),icon varcahr(300),title varchar(100),date varchar(100),price varchar(100),shopName varchar(100),is_price varchar(2),favFlag varchar(2))");
		db.execSQL("CREATE TABLE IF NOT EXISTS luckDraw(id varchar(50),is_luck varchar(2))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
