/*
 * Gives ORMLite access to the province, city and district tables of the database named in DbConst.
 * Both database getters open the file at DB_PATH directly, one read-write and one read-only, and
 * each call returns a new connection. The three DAOs are built lazily on first request and kept
 * until close clears them, so a call made after close builds fresh ones.
 */
package com.selverel.app.aeon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selverel.app.aeon.db.bean.BeanCity;
import com.selverel.app.aeon.db.bean.BeanDistrict;
import com.selverel.app.aeon.db.bean.BeanProvince;
import com.selverel.core.path.CorePathUtil;

import java.sql.SQLException;

public class DatabaseManager extends OrmLiteSqliteOpenHelper {

	/**
	 * Built once at class load from the core system path plus the database file name.
	 */
	public final static String DB_PATH = CorePathUtil.getInstance()
			.getSystemPath() + DbConst.DB_NAME;

	private Dao<BeanProvince, Integer> mProvinceDao = null;
	private Dao<BeanCity, Integer> mCityDao = null;
	private Dao<BeanDistrict, Integer> mDistrictDao = null;

	public DatabaseManager(Context context) {
		super(context, DbConst.DB_NAME, null, DbConst.DB_VERSION);
	}

	@Override
	public void close() {
		super.close();
		mProvinceDao = null;
		mCityDao = null;
		mDistrictDao = null;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// No create flag is passed, so the file at DB_PATH must already exist or the open fails.
		return SQLiteDatabase.openDatabase(DB_PATH, null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return SQLiteDatabase.openDatabase(DB_PATH, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// The IfNotExists calls leave existing tables untouched. Any SQLException is rethrown
			// unchecked, so a failed table creation aborts onCreate.
			TableUtils.createTableIfNotExists(connectionSource,
					BeanProvince.class);
			TableUtils.createTableIfNotExists(connectionSource, BeanCity.class);
			TableUtils.createTableIfNotExists(connectionSource,
					BeanDistrict.class);
			onCreateData();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void onCreateData() {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

	public Dao<BeanProvince, Integer> getProvinceDao() throws SQLException {
		if (mProvinceDao == null) {
			mProvinceDao = getDao(BeanProvince.class);
		}
		return mProvinceDao;
	}

	public Dao<BeanCity, Integer> getCityDao() throws SQLException {
		if (mCityDao == null) {
			mCityDao = getDao(BeanCity.class);
		}
		return mCityDao;
	}

	public Dao<BeanDistrict, Integer> getDistrictDao() throws SQLException {
		if (mDistrictDao == null) {
			mDistrictDao = getDao(BeanDistrict.class);
		}
		return mDistrictDao;
	}
}
