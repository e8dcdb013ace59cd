package com.selverel.app.aeon.net.json;

/**
 * One flash-sale (限时抢购) product. An item with no id stands for a time-slot heading, whose
 * title is the slot text.
 */
public class FashSale {

	/**
	 * A null id marks a time-slot heading, so check the id before using the product fields.
	 */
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

	private String market_price;

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	/**
	 * Purchase limit text.
	 */
	private String limit;

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	/**
	 * End of the countdown in seconds since the epoch, as text.
	 */
	private String targettime;

	/**
	 * This is text that the caller must parse. It is null when the key is missing, and parsing it
	 * then would fail.
	 */
	public String getTargettime() {
		return targettime;
	}

	public void setTargettime(String targettime) {
		this.targettime = targettime;
	}
}
