/*
 * Holds one saved shop's id, icon, name, area and recommendation text, all as strings; no field is
 * converted or checked here.
 */
package com.selverel.app.aeon.model;

/**
 * A saved shop in the favourite-shop list.
 */
public class FavShop {

	private String shopid;

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	private String shopname;

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	private String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Free recommendation text, kept exactly as received.
	 */
	private String recommendinfo;

	public String getRecommendinfo() {
		return recommendinfo;
	}

	public void setRecommendinfo(String recommendinfo) {
		this.recommendinfo = recommendinfo;
	}
}
