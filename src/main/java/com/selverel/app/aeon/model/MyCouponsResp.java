package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the user's coupon list: a status and the coupons in ticketlist.
 */
public class MyCouponsResp extends GsonObj {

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
	 * Null until set, so check status and null before use.
	 */
	private ArrayList<Coupon> ticketlist;

	public ArrayList<Coupon> getTicketlist() {
		return ticketlist;
	}

	public void setTicketlist(ArrayList<Coupon> ticketlist) {
		this.ticketlist = ticketlist;
	}
}
