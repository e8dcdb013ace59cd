/*
 * Plain holder for one shop's detail response, with a getter and setter per field and no checks;
 * floor and address are free text kept as received.
 */
package com.selverel.app.aeon.detail.bean;

/**
 * 店铺详情
 */
public class BeanRespShopDetail {
	/**
	 * A primitive long, so an instance never given an id reads 0 rather than null.
	 */
	private long shopid;
	private String name;
	private String icon;
	private String floor;
	private String address;
	
	public long getShopid() {
		return shopid;
	}
	public void setShopid(long shopid) {
		this.shopid = shopid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
