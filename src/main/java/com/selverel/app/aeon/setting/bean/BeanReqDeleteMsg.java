/*
 * Plain request bean for changing one message's status in order to delete it. It carries the
 * device, the message id and the new status, each as text.
 */
package com.selverel.app.aeon.setting.bean;

/**
 * 修改消息状态（删除）的请求参数
 */
public class BeanReqDeleteMsg {
	private String deviceId;
	private String id;
	private String status;
	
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
