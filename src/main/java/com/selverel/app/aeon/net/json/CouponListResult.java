package com.selverel.app.aeon.net.json;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of a coupon list; the offers are in couponlist.
 */
public class CouponListResult extends GsonObj {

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
	 * The key is couponlist in lower case; it is null when missing.
	 */
	private ArrayList<CouponListData> couponlist;

	public ArrayList<CouponListData> getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(ArrayList<CouponListData> couponlist) {
		this.couponlist = couponlist;
	}
}
