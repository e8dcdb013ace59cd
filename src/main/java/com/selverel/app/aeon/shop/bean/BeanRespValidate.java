/*
 * Plain response bean describing one voucher checked by a merchant: its title, code, time text and
 * phone number, plus the validity flag held as an int.
 */
package com.selverel.app.aeon.shop.bean;

/**
 * 凭证验证信息，isvalid为1表示有效。
 */
public class BeanRespValidate {
	private String title;
	private String verificationCode;
	private String timeStr;
	private String phone;
	/**
	 * Kept as an int rather than a boolean, so callers compare it with 1; an unset flag reads 0,
	 * which is not the valid value.
	 */
	private int isvalid;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getVerificationCode() {
		return verificationCode;
	}
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getIsvalid() {
		return isvalid;
	}
	public void setIsvalid(int isvalid) {
		this.isvalid = isvalid;
	}
}
