package com.selverel.app.aeon.net.json;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of an offer, event or flash-sale list; the entries are in infolist.
 */
public class TodayListResult extends GsonObj {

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
	 * This is null when the reply has no infolist key; check status and null before use.
	 */
	private ArrayList<TodayListData> infolist;

	public ArrayList<TodayListData> getInfolist() {
		return infolist;
	}

	public void setInfolist(ArrayList<TodayListData> infolist) {
		this.infolist = infolist;
	}
}
