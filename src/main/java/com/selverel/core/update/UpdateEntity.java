/*
 * Plain holder for an update answer; every field starts as "", and UpdateManager reads version,
 * description and isForceUpdate.
 */
package com.selverel.core.update;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * "1" 表示有新版本
	 */
	public String status = "";

	/**
	 * 新版本号
	 */
	public String version = "";

	/**
	 * 更新内容
	 */
	public String description = "";

	/**
	 * 安装包下载地址
	 */
	public String url = "";

	/**
	 * "1" 表示强制更新
	 */
	public String isForceUpdate = "";
}
