/*
 * Holds one push message as plain get/set fields: numeric id, title, content and creation time.
 */
package com.selverel.app.aeon.bgservice.bean;

/**
 * 推送消息，createTime为毫秒时间戳。
 */
public class BeanPushMsg {
	private int id;
	private String title;
	private String content;
	/**
	 * A long, so a millisecond timestamp fits without truncation.
	 */
	private long createTime;
	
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
