/*
 * Holds a mall response: a status flag, the mall name, a fashsale string and a list of Focus
 * items. Each is exposed by a plain getter and setter, with no logic beyond what GsonObj supplies.
 */
package com.selverel.app.aeon.net.resp;

import com.selverel.app.aeon.model.Focus;
import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

public class MallInfoResp extends GsonObj {

	private boolean status;

	private String mallname;
	private String fashsale;
	/**
	 * The getter returns this same list object rather than a copy, so callers share and can change
	 * it.
	 */
	private ArrayList<Focus> focus;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMallname() {
		return mallname;
	}

	public void setMallname(String mallname) {
		this.mallname = mallname;
	}

	public String getFashsale() {
		return fashsale;
	}

	public void setFashsale(String fashsale) {
		this.fashsale = fashsale;
	}

	public ArrayList<Focus> getFocus() {
		return focus;
	}

	public void setFocus(ArrayList<Focus> focus) {
		this.focus = focus;
	}

}
