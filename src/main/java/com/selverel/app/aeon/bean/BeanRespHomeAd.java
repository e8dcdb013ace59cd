/*
 * Plain data holder for one home-page ad entry from a server response, holding action, info id and
 * icon strings through getters and setters.
 */
package com.selverel.app.aeon.bean;

public class BeanRespHomeAd {
	private String action;
	private String infoid;
	private String icon;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
