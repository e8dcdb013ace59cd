/*
 * Empty serializable parent shared by request-parameter objects such as TodayInfosReq.
 */
package com.selverel.app.aeon.net.request;

import java.io.Serializable;

/**
 * 请求参数对象的基类
 */
public class BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseRequest() {
	}
}
