package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the lucky-draw activity list; the activities are in infolist.
 */
public class LuckActivitiesReq extends GsonObj {

	/**
	 * true when the request succeeded; false (also when the key is missing) means no usable data.
	 */
	private boolean status;

	/**
	 * Named getStatus, not isStatus as in the other responses; call it by this name.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * Null until set, so check before iterating.
	 */
	private ArrayList<LuckActivities> infolist;

	public ArrayList<LuckActivities> getInfolist() {
		return infolist;
	}

	public void setInfolist(ArrayList<LuckActivities> infolist) {
		this.infolist = infolist;
	}
}
