package com.selverel.app.aeon.model;

/**
 * One entry of a home page block (an ad, a mall or a recommended offer); the fields are filled by
 * name from the JSON of the block's data array.
 */
public class AdvertiseData {

	/**
	 * Id of the item the entry opens (coupon, mall, ...).
	 */
	private String infoid;

	/**
	 * The id is kept as text and passed on unchanged whatever its form.
	 */
	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Where a tap leads (for example "coupon"); empty means the ad opens nothing.
	 */
	private String action;

	/**
	 * A missing key leaves null, not empty, so check both before treating the ad as opening
	 * nothing.
	 */
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Image URL.
	 */
	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 1 for a lucky-draw item, which shows no price; anything else is a priced offer.
	 */
	private int is_prize;

	/**
	 * A missing key leaves 0, which reads as a priced offer, not a lucky draw.
	 */
	public int getIs_prize() {
		return is_prize;
	}

	public void setIs_prize(int is_prize) {
		this.is_prize = is_prize;
	}

	/**
	 * Shop or place name shown beside the title.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Price text, shown as it comes.
	 */
	private String team_price;

	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
