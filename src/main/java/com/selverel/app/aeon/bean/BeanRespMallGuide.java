/*
 * Plain data holder for a mall guide response: the mall's numeric id, a list of floor labels and a
 * list of shop entries, stored and returned by reference through getters and setters.
 */
package com.selverel.app.aeon.bean;

import java.util.List;

public class BeanRespMallGuide {
	private List<String> floors;
	private int mallid;
	private List<BeanRespMallGuideShop> shopList;
	
	public List<String> getFloors() {
		return floors;
	}
	public void setFloors(List<String> floors) {
		this.floors = floors;
	}
	public int getMallid() {
		return mallid;
	}
	public void setMallid(int mallid) {
		this.mallid = mallid;
	}
	public List<BeanRespMallGuideShop> getShopList() {
		return shopList;
	}
	public void setShopList(List<BeanRespMallGuideShop> shopList) {
		this.shopList = shopList;
	}

}
