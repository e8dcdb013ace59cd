package com.selverel.app.aeon.net.json;

/**
 * One choice of the sort filter: the key sent back and the text shown.
 */
public class SortData {

	/**
	 * The key value is returned unchanged to the server, so it must not be altered for display.
	 */
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
