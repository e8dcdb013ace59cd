package com.selverel.app.aeon.model;

/**
 * A saved favourite as stored in the local collectionRecord table; every column is kept as text.
 */
public class CollectionRecordBean {

	/**
	 * The row id is kept as text, like every other column of the table.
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

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	private String price;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	private String shopName;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * "1" marks a lucky-draw item, which shows no price.
	 */
	private String is_price;

	/**
	 * Compare as text, e.g. "1".equals(value), which also copes with a null value.
	 */
	public String getIs_price() {
		return is_price;
	}

	public void setIs_price(String is_price) {
		this.is_price = is_price;
	}

	/**
	 * "0" for a saved shop, "1" for a saved offer.
	 */
	private String favFlag;

	/**
	 * Compare as strings; a null value matches neither "0" nor "1".
	 */
	public String getFavFlag() {
		return favFlag;
	}

	public void setFavFlag(String favFlag) {
		this.favFlag = favFlag;
	}
}
