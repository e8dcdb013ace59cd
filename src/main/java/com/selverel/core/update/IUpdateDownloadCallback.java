package com.selverel.core.update;

/**
 * 新版本下载结果回调，均在主线程调用
 */
public interface IUpdateDownloadCallback {

	/**
	 * 下载成功
	 *
	 * @param filepath 下载后的文件全路径
	 */
	void onSuccess(String filepath);

	/**
	 * 下载失败
	 */
	void onFailed();

	/**
	 * 下载取消
	 */
	void onCancel();
}
