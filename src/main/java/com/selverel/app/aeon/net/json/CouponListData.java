/*
 * Carries one offer as text fields that fastjson fills through the setters. The underscore names
 * of the setters line up with JSON keys such as team_price and is_prize. Offers arrive in
 * CouponListResult.couponlist. Every field is a String, so prices arrive as text and stay null
 * when their key is missing.
 */
package com.selverel.app.aeon.net.json;

/**
 * One offer of a coupon list or of the favourite-offer list.
 */
public class CouponListData {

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

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Shop or place name.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	private String address;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The price is kept exactly as the server sent it, with no parsing, so formatting and any
	 * conversion for arithmetic are left to the reader.
	 */
	private String team_price;

	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}

	/**
	 * "1" for a lucky-draw item.
	 */
	private String is_prize;

	/**
	 * Returns the raw text, which is null when the key was absent, so a test written as
	 * "1".equals(getIs_prize()) never dereferences null.
	 */
	public String getIs_prize() {
		return is_prize;
	}

	public void setIs_prize(String is_prize) {
		this.is_prize = is_prize;
	}
}
