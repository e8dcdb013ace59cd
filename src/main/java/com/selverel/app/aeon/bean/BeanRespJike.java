/*
 * Holds one customer-gathering event item as plain get/set fields: numeric id, title, icon,
 * registration state and reason text.
 */
package com.selverel.app.aeon.bean;

/**
 * 集客活动列表项。book：0不可报名，1可报名，2显示reason。
 */
public class BeanRespJike {
	private int id;
	private String title;
	private String icon;
	/**
	 * As an int that was never set it reads 0, the cannot-register state.
	 */
	private int book;
	private String reason;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getBook() {
		return book;
	}
	public void setBook(int book) {
		this.book = book;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
}
