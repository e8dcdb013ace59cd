package com.selverel.app.aeon.net.json;

import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the category list; the categories are in data.
 */
public class CategoryResult extends GsonObj {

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
	 * This is null when the reply has no data key, so check it as well as status before iterating.
	 */
	private ArrayList<CategoryData> data;

	public ArrayList<CategoryData> getData() {
		return data;
	}

	public void setData(ArrayList<CategoryData> data) {
		this.data = data;
	}
}
