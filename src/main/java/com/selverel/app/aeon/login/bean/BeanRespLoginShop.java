/*
 * Holds the shop account returned by merchant login: two numeric ids plus name, password and user
 * type as text.
 */
package com.selverel.app.aeon.login.bean;

/**
 * 商户登录返回的商户用户信息
 */
public class BeanRespLoginShop {
	/**
	 * id and shopId are ints, so each reads 0 until it is set. userType is free text, and no value
	 * is checked.
	 */
	private int id;
	private String userName;
	private String password;
	private int shopId;
	private String userType;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getShopId() {
		return shopId;
	}
	public void setShopId(int shopId) {
		this.shopId = shopId;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
}
