/*
 * Holds one coupon in the user's coupon list. Every field is text except isUsed, so the same
 * coupon fields can appear under any of the three states.
 */
package com.selverel.app.aeon.mydis.bean;

/**
 * 我的优惠券列表项。isUsed：0未使用，1已使用，2已过期（由列表所在状态设置）。
 */
public class BeanRespMyDisCount {
	private String voucherCode;
	private String type;
	private String title;
	/**
	 * Validity period as display text, not a parsed date.
	 */
	private String timeStr;
	private String couponExplain;
	private String icon;
	/**
	 * This is an int, so an unset value reads 0, the unused state.
	 */
	private int isUsed;
	
	public String getVoucherCode() {
		return voucherCode;
	}
	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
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
	public int getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}
}
