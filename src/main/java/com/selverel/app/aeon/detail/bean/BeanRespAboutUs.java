/*
 * Holds the about-us response: a text body and a map position, with latitude and longitude kept as
 * the strings received, so any numeric use needs parsing first.
 */
package com.selverel.app.aeon.detail.bean;

/**
 * 关于我们：商场介绍及地图坐标
 */
public class BeanRespAboutUs {
	private String info;
	private String latitude;
	private String longitude;
	
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
