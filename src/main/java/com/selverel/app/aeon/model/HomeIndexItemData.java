package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * One block of the home page (ads, hot malls or recommended offers); its entries are in data.
 */
public class HomeIndexItemData extends GsonObj {

	/**
	 * Null until set, so a block without a data array has no entries to show.
	 */
	private ArrayList<AdvertiseData> data;

	public ArrayList<AdvertiseData> getData() {
		return data;
	}

	public void setData(ArrayList<AdvertiseData> data) {
		this.data = data;
	}
}
