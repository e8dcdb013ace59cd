package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;
import com.selverel.app.aeon.net.json.CouponListData;

import java.util.ArrayList;

/**
 * Response of the favourite-offer list (and of cancelling a favourite): a status and the saved
 * offers in couponlist.
 */
public class FavCoupon extends GsonObj {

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
	 * Null until set, so check status and null before iterating.
	 */
	private ArrayList<CouponListData> couponlist;

	public ArrayList<CouponListData> getCouponlist() {
		return couponlist;
	}

	public void setCouponlist(ArrayList<CouponListData> couponlist) {
		this.couponlist = couponlist;
	}
}
