/*
 * Carries one city from the city-and-mall response: its code, its name, a default flag held as a
 * string, and its malls. PopCityAdapter matches getCityName against its own name list to pick the
 * starting row.
 */
package com.selverel.app.aeon.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 城市及其商场列表，isDefault为"1"表示默认城市。
 */
public class BeanRespCityMall implements Serializable {

	/**
	 * Fixed so serialized copies keep matching this class.
	 */
	private static final long serialVersionUID = 1L;

	private String cityCode;
	private String cityName;
	private String isDefault;
	/**
	 * Its elements are BeanRespMall, which is Serializable too; the list is null until set.
	 */
	private List<BeanRespMall> list;
	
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
	public String getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
	public List<BeanRespMall> getList() {
		return list;
	}
	public void setList(List<BeanRespMall> list) {
		this.list = list;
	}
}
