/*
 * Describes one paid order for its detail page, extending GsonObj like the other response types.
 * productnum is the only numeric field; the rest are text.
 */
package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

/**
 * Detail of a paid order.
 */
public class OrderDetail extends GsonObj {

	private String orderid;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * This is an int, so it reads 0 until it is set.
	 */
	private int productnum;

	public int getProductnum() {
		return productnum;
	}

	public void setProductnum(int productnum) {
		this.productnum = productnum;
	}

	private String totalprice;

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	/**
	 * Purchase time, kept as the received string and never parsed.
	 */
	private String buytime;

	public String getBuytime() {
		return buytime;
	}

	public void setBuytime(String buytime) {
		this.buytime = buytime;
	}

	/**
	 * Order state: "2" is a finished deal, anything else a failed one.
	 */
	private String status;

	/**
	 * The code is text, so a finished-deal check must compare strings against "2".
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
