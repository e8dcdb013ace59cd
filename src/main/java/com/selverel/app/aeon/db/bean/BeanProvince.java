/*
 * Maps one row of the province table through ORMLite: a generated int key plus province code and
 * province name. Cities refer to it by provinceCode, so that code has to match the value stored in
 * BeanCity.
 */
package com.selverel.app.aeon.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selverel.app.aeon.db.DbConst;

import java.io.Serializable;

/**
 * 省份（表 pre_province）
 */
@DatabaseTable(tableName = DbConst.PRE_PROVINCE_TABLE.TABLE_NAME)
public class BeanProvince implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on create; references go through provinceCode instead.
	 */
	@DatabaseField(generatedId = true, columnName = DbConst.PRE_PROVINCE_TABLE.COLUMN_ID)
	private int id;

	/**
	 * 省份代码
	 */
	@DatabaseField(columnName = DbConst.PRE_PROVINCE_TABLE.COLUMN_PROVINCECODE)
	private String provinceCode;

	/**
	 * 省份名称
	 */
	@DatabaseField(columnName = DbConst.PRE_PROVINCE_TABLE.COLUMN_PROVINCENAME)
	private String provinceName;

	/**
	 * ORMLite needs this no-argument constructor to build objects from rows.
	 */
	public BeanProvince() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
