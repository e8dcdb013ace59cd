/*
 * Plain data holder for one discount or coupon detail response, with one getter and setter pair
 * per field and no checks or conversions. Prices and the activity time stay as text, so any
 * formatting or arithmetic is left to the screen that shows them.
 */
package com.selverel.app.aeon.detail.bean;

/**
 * 优惠券详情。content为HTML；isCoupon：0不可申请，1可申请，2显示reason。
 */
public class BeanRespDiscount {
	/**
	 * A primitive long, so an instance never given an id reads 0 rather than null.
	 */
	private long id;
	private String type;
	private String title;
	private String content;
	private String icon;
	private String shopName;
	private String address;
	private String telephone;
	/**
	 * Both prices are strings, so comparing them or computing a saving needs parsing first.
	 */
	private String team_price;
	private String market_price;
	private String activityTime;
	/**
	 * A primitive int, so an instance never given a value reads 0, the code for a coupon that
	 * cannot be applied for.
	 */
	private int isCoupon;
	/**
	 * Only meant for display when isCoupon is 2, so it may stay null for the other codes.
	 */
	private String reason;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getTeam_price() {
		return team_price;
	}
	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getActivityTime() {
		return activityTime;
	}
	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}
	public int getIsCoupon() {
		return isCoupon;
	}
	public void setIsCoupon(int isCoupon) {
		this.isCoupon = isCoupon;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
}
