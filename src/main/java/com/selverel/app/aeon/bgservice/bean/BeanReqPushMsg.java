/*
 * Holds the device id sent when asking for new push messages.
 */
package com.selverel.app.aeon.bgservice.bean;

/**
 * 查询新消息的请求参数
 */
public class BeanReqPushMsg {
	private String deviceId;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
