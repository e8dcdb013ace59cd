/*
 * Holds one shop of the mall guide as plain get/set fields: numeric shop id, name, address and
 * icon, with no logic.
 */
package com.selverel.app.aeon.bean;

/**
 * 商场导购中的店铺
 */
public class BeanRespMallGuideShop {
	private int shopid;
	private String name;
	private String address;
	private String icon;
	
	public int getShopid() {
		return shopid;
	}
	public void setShopid(int shopid) {
		this.shopid = shopid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
}
