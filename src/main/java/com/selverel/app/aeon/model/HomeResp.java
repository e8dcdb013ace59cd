package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

/**
 * Response of the home page request; only its status is read.
 */
public class HomeResp extends GsonObj {

	/**
	 * true when the request succeeded; false (also when the key is missing) means no usable data.
	 */
	private boolean status;

	/**
	 * This getter uses the is prefix, the usual form for a boolean property.
	 */
	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
