package com.selverel.app.aeon.model;

/**
 * One lucky-draw activity in the activity centre list.
 */
public class LuckActivities {

	/**
	 * Every field is text and stays null until set; prize_status is shown as it comes.
	 */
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
	 * State text shown under the title.
	 */
	private String prize_status;

	public String getPrize_status() {
		return prize_status;
	}

	public void setPrize_status(String prize_status) {
		this.prize_status = prize_status;
	}

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
