/*
 * Plain response bean for one row of a merchant's promotion list. It holds display text (title,
 * time string and icon) and two counts, and the getters return exactly what the setters stored.
 */
package com.selverel.app.aeon.shop.bean;

/**
 * 商户的优惠活动列表项，amount为验证数量，bookAmount为参与数量。
 */
public class BeanRespMyShopCoupon {
	private String title;
	private String timeStr;
	private String icon;
	/**
	 * Both counts are primitive ints, so a row that was never filled reads as 0 rather than null.
	 */
	private int amount;
	private int bookAmount;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public int getBookAmount() {
		return bookAmount;
	}
	public void setBookAmount(int bookAmount) {
		this.bookAmount = bookAmount;
	}
}
