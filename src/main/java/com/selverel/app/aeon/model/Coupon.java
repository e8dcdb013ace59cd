/*
 * Holds six string properties of a coupon record, each with a plain getter and setter and no other
 * logic. Nothing is converted or checked: a getter returns exactly what its setter last received,
 * or null before any set, so values such as expire_time and target_days stay in whatever text form
 * the caller supplies.
 */
package com.selverel.app.aeon.model;

public class Coupon {

	private String productid;

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	private String ticket_number;

	public String getTicket_number() {
		return ticket_number;
	}

	public void setTicket_number(String ticket_number) {
		this.ticket_number = ticket_number;
	}

	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	private String expire_time;

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	private String date_str;

	public String getDate_str() {
		return date_str;
	}

	public void setDate_str(String date_str) {
		this.date_str = date_str;
	}


	private String target_days;

	public String getTarget_days() {
		return target_days;
	}

	public void setTarget_days(String target_days) {
		this.target_days = target_days;
	}
	
	}
