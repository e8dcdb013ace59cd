/*
 * Plain bean for an API answer. Both fields stay null until set, so callers comparing result with
 * "1" must not assume a value.
 */
package com.selverel.core.bean;

import java.io.Serializable;

/**
 * 接口通用返回：result 为 "1" 表示成功，msg 为数据（JSON 字符串）或提示信息
 */
public class JsonResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;

	private String msg;

	public JsonResult() {
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
