/*
 * Holds one item of the home recommendation list as plain fields with get/set pairs and no logic:
 * numeric id, type, title, display time text, coupon explanation, icon, coupon state and reason.
 * Numbers read 0 and strings null when never set.
 */
package com.selverel.app.aeon.bean;

/**
 * 首页推荐、促销及优惠券列表项。
 * isCoupon：0不可申请，1可申请，2不可申请并显示reason；type为coupon或event。
 */
public class BeanRespHomeRecomme {
	private int id;
	private String type;
	private String title;
	private String timeStr;
	private String couponExplain;
	private String icon;
	/**
	 * As an int that was never set it reads 0, which is the not-applicable state.
	 */
	private int isCoupon;
	private String reason;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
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
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public String getCouponExplain() {
		return couponExplain;
	}
	public void setCouponExplain(String couponExplain) {
		this.couponExplain = couponExplain;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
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
