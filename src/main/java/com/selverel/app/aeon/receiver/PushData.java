/*
 * Holds one push message: a numeric id plus title, description, action and the id of the info it
 * points to. All fields are set and read through plain accessors with no checks.
 */
package com.selverel.app.aeon.receiver;

/**
 * 一条推送消息，对应数据库pushdata表的一行。
 */
public class PushData {
	private int id;
	private String title;
	private String description;
	/**
	 * The action is free text, and nothing here limits its values.
	 */
	private String action;
	private String infoId;
	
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
}
