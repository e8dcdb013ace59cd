/*
 * Maps one row of the district table through ORMLite: a generated int key plus district code,
 * district name and the code of its city. The cityCode value points to a BeanCity by code rather
 * than by that city's generated id, the same way BeanCity refers to its province.
 */
package com.selverel.app.aeon.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selverel.app.aeon.db.DbConst;

import java.io.Serializable;

/**
 * 区县（表 pre_district），cityCode 指向所属城市
 */
@DatabaseTable(tableName = DbConst.PRE_DISTRICT_TABLE.TABLE_NAME)
public class BeanDistrict implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on create, so any value set before that is not the stored key.
	 */
	@DatabaseField(generatedId = true, columnName = DbConst.PRE_DISTRICT_TABLE.COLUMN_ID)
	private int id;

	/**
	 * 区县代码
	 */
	@DatabaseField(columnName = DbConst.PRE_DISTRICT_TABLE.COLUMN_DISTRICTCODE)
	private String districtCode;

	/**
	 * 区县名称
	 */
	@DatabaseField(columnName = DbConst.PRE_DISTRICT_TABLE.COLUMN_DISTRICTNAME)
	private String districtName;

	/**
	 * 城市代码（外键）
	 */
	@DatabaseField(columnName = DbConst.PRE_DISTRICT_TABLE.COLUMN_CITYCODE)
	private String cityCode;

	/**
	 * Kept for ORMLite, which needs a no-argument constructor to build objects from query rows.
	 */
	public BeanDistrict() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
