/*
 * Plain holder for three string properties, icon, infoid and action, each with a getter and setter
 * and no validation; unset values read null.
 */
package com.selverel.app.aeon.model;

public class Focus {


	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	private String infoid;

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
