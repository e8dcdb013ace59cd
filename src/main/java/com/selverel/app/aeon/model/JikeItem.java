package com.selverel.app.aeon.model;

/**
 * One customer-gathering (集客) activity, as listed and as shown in its detail page.
 */
public class JikeItem {

	/**
	 * A long, so ids beyond the int range still fit; it reads 0 until set.
	 */
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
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
	 * HTML text of the activity.
	 */
	private String content;

	/**
	 * Render this as HTML, not plain text, or the tags show up on screen.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 0: no sign-up; 1: sign-up open; 2: sign-up closed, reason says why.
	 */
	private int book;

	/**
	 * Left at 0 until set, which reads as no sign-up.
	 */
	public int getBook() {
		return book;
	}

	public void setBook(int book) {
		this.book = book;
	}

	/**
	 * Text shown on the sign-up button when book is 2.
	 */
	private String reason;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
