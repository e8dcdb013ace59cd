package com.selverel.app.aeon.net.json;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the region list; the regions are in data.
 */
public class RegionResult extends GsonObj {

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
	 * This is null when the reply has no data key; check status and null before iterating.
	 */
	private ArrayList<RegionData> data;

	public ArrayList<RegionData> getData() {
		return data;
	}

	public void setData(ArrayList<RegionData> data) {
		this.data = data;
	}
}
