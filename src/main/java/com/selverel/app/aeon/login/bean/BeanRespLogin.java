/*
 * Holds the member profile returned after login as plain getter and setter pairs. Every field is
 * text except current_mallid, and nothing is checked or converted here.
 */
package com.selverel.app.aeon.login.bean;

/**
 * 会员登录返回的用户信息
 */
public class BeanRespLogin {
	private String uid;
	private String username;
	private String password;
	private String mobilePhone;
	private String sex;
	/**
	 * Age is kept as text, so a caller must parse it before doing any arithmetic with it.
	 */
	private String age;
	private String family;
	/**
	 * Province and district are held as code strings, not display names.
	 */
	private String provinceCode;
	private String districtCode;
	private String address;
	private String email;
	/**
	 * This is a primitive int, so it reads 0 rather than null until it is set.
	 */
	private int current_mallid;
	/**
	 * Both timestamps stay as the strings received, in whatever format they came, and are never
	 * parsed here.
	 */
	private String createTime;
	private String updateTime;
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getFamily() {
		return family;
	}
	public void setFamily(String family) {
		this.family = family;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public String getDistrictCode() {
		return districtCode;
	}
	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getCurrent_mallid() {
		return current_mallid;
	}
	public void setCurrent_mallid(int current_mallid) {
		this.current_mallid = current_mallid;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
