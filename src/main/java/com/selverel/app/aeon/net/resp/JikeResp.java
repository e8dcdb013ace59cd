package com.selverel.app.aeon.net.resp;

import com.selverel.app.aeon.model.JikeItem;
import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the activity list; the activities are in data.
 */
public class JikeResp extends GsonObj {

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
	private ArrayList<JikeItem> data;

	public ArrayList<JikeItem> getData() {
		return data;
	}

	public void setData(ArrayList<JikeItem> data) {
		this.data = data;
	}
}
