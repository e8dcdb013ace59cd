/*
 * Carries one entry of ShopListResult.infolist as text fields set by fastjson through the setters.
 * The underscore names match keys like buycount_str and team_price. Nothing is parsed or checked,
 * and each field is null until its key appears.
 */
package com.selverel.app.aeon.net.json;

/**
 * One entry of a shop's offer or info list.
 */
public class ShopListData {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	private String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Bought-count text, shown for coupons in place of the area.
	 */
	private String buycount_str;

	public String getBuycount_str() {
		return buycount_str;
	}

	public void setBuycount_str(String buycount_str) {
		this.buycount_str = buycount_str;
	}

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The price stays text exactly as sent, so code doing arithmetic must convert it and allow for
	 * null or non-numeric text.
	 */
	private String team_price;

	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}
}
