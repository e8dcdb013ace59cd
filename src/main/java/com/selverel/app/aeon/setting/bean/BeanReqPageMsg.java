/*
 * Plain request bean for paging through a device's message records; currPageNum is the page to
 * fetch and stays 0 until set.
 */
package com.selverel.app.aeon.setting.bean;

/**
 * 分页查询消息记录的请求参数
 */
public class BeanReqPageMsg {
	private String deviceId;
	private int currPageNum;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getCurrPageNum() {
		return currPageNum;
	}
	public void setCurrPageNum(int currPageNum) {
		this.currPageNum = currPageNum;
	}
}
