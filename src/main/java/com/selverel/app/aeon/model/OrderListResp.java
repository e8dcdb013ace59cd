package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the user's order list: paging counts and the orders of the requested page.
 */
public class OrderListResp extends GsonObj {

	/**
	 * true when the request succeeded; false (also when the key is missing) means no usable data.
	 */
	private boolean status;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * Number of orders in all pages.
	 */
	private int total;

	/**
	 * More pages remain while the orders loaded so far are fewer than this, e.g. 20 of 45.
	 */
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Number of orders in this page.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Null until set, so check before iterating.
	 */
	private ArrayList<Order> orderlist;

	public ArrayList<Order> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<Order> orderlist) {
		this.orderlist = orderlist;
	}
}
