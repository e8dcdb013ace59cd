/*
 * Maps one row of the city table through ORMLite: a generated int key plus city code, city name
 * and the code of the province it belongs to. A city links to its BeanProvince by provinceCode,
 * not by the province's generated id, and BeanDistrict links back to it through cityCode.
 */
package com.selverel.app.aeon.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selverel.app.aeon.db.DbConst;

import java.io.Serializable;

/**
 * 城市（表 pre_city），provinceCode 指向所属省份
 */
@DatabaseTable(tableName = DbConst.PRE_CITY_TABLE.TABLE_NAME)
public class BeanCity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * generatedId lets the database assign the key on create, so a value set before that is not
	 * the stored key.
	 */
	@DatabaseField(generatedId = true, columnName = DbConst.PRE_CITY_TABLE.COLUMN_ID)
	private int id;

	/**
	 * 城市代码
	 */
	@DatabaseField(columnName = DbConst.PRE_CITY_TABLE.COLUMN_CITYCODE)
	private String cityCode;

	/**
	 * 城市名称
	 */
	@DatabaseField(columnName = DbConst.PRE_CITY_TABLE.COLUMN_CITYNAME)
	private String cityName;

	/**
	 * 省份代码（外键）
	 */
	@DatabaseField(columnName = DbConst.PRE_CITY_TABLE.COLUMN_PROVINCECODE)
	private String provinceCode;

	/**
	 * ORMLite needs this no-argument constructor to build objects from query rows.
	 */
	public BeanCity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
}
