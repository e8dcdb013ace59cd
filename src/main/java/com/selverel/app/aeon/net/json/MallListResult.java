package com.selverel.app.aeon.net.json;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the mall list; the malls are in malllist.
 */
public class MallListResult extends GsonObj {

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
	 * This is null when the reply has no malllist key; check status and null before use.
	 */
	private ArrayList<MallListData> malllist;

	public ArrayList<MallListData> getMalllist() {
		return malllist;
	}

	public void setMalllist(ArrayList<MallListData> malllist) {
		this.malllist = malllist;
	}
}
