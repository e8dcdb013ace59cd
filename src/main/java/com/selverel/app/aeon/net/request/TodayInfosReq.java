/*
 * Holds the three query parameters of the daily info list: category, date and page. All three are
 * Strings, so the page number is text and must be converted before it can be stepped.
 */
package com.selverel.app.aeon.net.request;

/**
 * 今日活动列表请求参数：分类、日期、页码
 */
public class TodayInfosReq extends BaseRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * 分类 id，"0" 为全部
	 */
	private String cateid;

	/**
	 * 日期
	 */
	private String date;

	/**
	 * 页码，从 "1" 开始
	 */
	private String page;

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
