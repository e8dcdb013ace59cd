/*
 * Holds the values of a request that sets the default mall: device id, MAC, OS and area as
 * strings, plus the chosen mall id as an int. All are plain get/set pairs, and mallId reads 0 when
 * never set.
 */
package com.selverel.app.aeon.bean;

/**
 * 设置默认商场的请求参数，由调用方逐项放入JSON请求体。
 */
public class BeanReqDefalutCityMall {
	private String deviceId;
	private String mac;
	private String os;
	private String area;
	private int mallId;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getMallId() {
		return mallId;
	}
	public void setMallId(int mallId) {
		this.mallId = mallId;
	}
}
