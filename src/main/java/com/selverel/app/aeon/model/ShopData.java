package com.selverel.app.aeon.model;

/**
 * A shop offer as shown in a mall's offer list.
 */
public class ShopData {

	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Area, date and icon are text and stay null until set.
	 */
	private String area;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Price text; empty or missing hides the price.
	 */
	private String team_price;

	/**
	 * Check for both null and empty before showing, since either hides the price.
	 */
	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}
}
