/*
 * Holds the four string values of a city-and-mall list request (device id, MAC, OS and area) as
 * get/set pairs with no checks; each stays null until set.
 */
package com.selverel.app.aeon.bean;

/**
 * 查询城市商场列表的请求参数，由调用方逐项放入JSON请求体。
 */
public class BeanReqCityMall {
	private String deviceId;
	private String mac;
	private String os;
	private String area;
	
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
}
