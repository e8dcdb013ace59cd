/*
 * Holds one favourites-list entry as plain get/set properties: a numeric id plus type, title, time
 * text, coupon explanation and icon as text, with no checks, so each field stays 0 or null until
 * set.
 */
package com.selverel.app.aeon.mysave.bean;

/**
 * 我的收藏列表项
 */
public class BeanRespMySave {
	/**
	 * Unlike the String ids of the net.json classes, this id is an int, so an unset id reads as 0.
	 */
	private int id;
	private String type;
	private String title;
	private String timeStr;
	private String couponExplain;
	private String icon;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public String getCouponExplain() {
		return couponExplain;
	}
	public void setCouponExplain(String couponExplain) {
		this.couponExplain = couponExplain;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
