package com.selverel.app.aeon.net.resp;

import com.selverel.app.aeon.net.GsonObj;

import java.io.Serializable;

/**
 * The product being ordered, as carried to the order confirm page inside an Intent: its title and
 * price.
 */
public class OrderDetailResp extends GsonObj implements Serializable {

	/**
	 * Fixed so that a copy put into an Intent reads back after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String team_price;

	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}
}
