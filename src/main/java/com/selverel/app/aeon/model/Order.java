/*
 * Holds one row of the order list as plain text fields: ids, subtitle, price, state text and
 * image. Nothing is parsed, so any numeric use of totalprice needs a parse first.
 */
package com.selverel.app.aeon.model;

/**
 * One order of the user's order list.
 */
public class Order {

	/**
	 * orderid and productid are separate ids, and both are kept as strings.
	 */
	private String orderid;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	private String productid;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * Total price text, shown after a currency sign.
	 */
	private String totalprice;

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	/**
	 * Order state text as shown.
	 */
	private String status_str;

	public String getStatus_str() {
		return status_str;
	}

	public void setStatus_str(String status_str) {
		this.status_str = status_str;
	}

	/**
	 * Image address as given. Loading the image is left to the caller.
	 */
	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
