/*
 * Holds one mall's id, title and picture URL as text, which fastjson sets through the setters for
 * each element of MallListResult.malllist. Absent keys stay null.
 */
package com.selverel.app.aeon.net.json;

/**
 * One mall of the mall list.
 */
public class MallListData {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Picture URL.
	 */
	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
