/*
 * Holds the database file name and version, plus the table and column names for the province, city
 * and district tables, with one nested class per table.
 */
package com.selverel.app.aeon.db;

public final class DbConst {

	/**
	 * The name and version that DatabaseManager passes to its superclass.
	 */
	public static final String DB_NAME = "city.db";

	public static final int DB_VERSION = 1;

	/**
	 * Names for the province table. The provinceCode column name is shared with the city table,
	 * which links each city to its province.
	 */
	public static class PRE_PROVINCE_TABLE {

		public static final String TABLE_NAME = "pre_province";

		public static final String COLUMN_ID = "id";
		/**
		 * 序号
		 */
		public static final String COLUMN_PROVINCECODE = "provinceCode";
		/**
		 * 省份名称
		 */
		public static final String COLUMN_PROVINCENAME = "provinceName";

	}

	/**
	 * 城市定义
	 */
	public static class PRE_CITY_TABLE {

		public static final String TABLE_NAME = "pre_city";

		public static final String COLUMN_ID = "id";
		/**
		 * 序号
		 */
		public static final String COLUMN_CITYCODE = "cityCode";
		/**
		 * 城市名称
		 */
		public static final String COLUMN_CITYNAME = "cityName";
		/**
		 * 省份代号（外键）
		 */
		public static final String COLUMN_PROVINCECODE = "provinceCode";

	}

	/**
	 * Names for the district table. cityCode is also a column of the city table and links each
	 * district to its city.
	 */
	public static class PRE_DISTRICT_TABLE {

		public static final String TABLE_NAME = "pre_district";

		public static final String COLUMN_ID = "id";
		/**
		 * 序号
		 */
		public static final String COLUMN_DISTRICTCODE = "districtCode";
		/**
		 * 区县名称
		 */
		public static final String COLUMN_DISTRICTNAME = "districtName";
		/**
		 * 城市代码
		 */
		public static final String COLUMN_CITYCODE = "cityCode";

	}

}
