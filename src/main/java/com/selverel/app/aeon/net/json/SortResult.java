package com.selverel.app.aeon.net.json;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the sort choices; they are in data.
 */
public class SortResult extends GsonObj {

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
	 * This is null when the reply has no data key, so guard before listing choices.
	 */
	private ArrayList<SortData> data;

	public ArrayList<SortData> getData() {
		return data;
	}

	public void setData(ArrayList<SortData> data) {
		this.data = data;
	}
}
