/*
 * Plain request bean for fetching one message's details, identified by the device and the message
 * id, both as text.
 */
package com.selverel.app.aeon.setting.bean;

/**
 * 查询消息详情的请求参数
 */
public class BeanReqMsgDetail {
	private String deviceId;
	private String id;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
