package com.selverel.app.aeon.model;

/**
 * A shop on one floor of a mall, as listed by the floor guide.
 */
public class FloorShop {

	/**
	 * Both fields are text; shopid identifies the shop and shopname is shown.
	 */
	private String shopid;

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	private String shopname;

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
}
