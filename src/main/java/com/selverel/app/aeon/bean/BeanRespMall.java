/*
 * Holds one mall's id and name as strings; Serializable so it can travel inside BeanRespCityMall.
 */
package com.selverel.app.aeon.bean;

import java.io.Serializable;

/**
 * 商场（门店）
 */
public class BeanRespMall implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a String, while BeanReqDefalutCityMall carries a mall id as int.
	 */
	private String id;
	private String name;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
