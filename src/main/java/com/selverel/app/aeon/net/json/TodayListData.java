package com.selverel.app.aeon.net.json;

import java.util.ArrayList;

/**
 * One entry of an offer or event list. A flash-sale list instead gives entries without id: each
 * is a time slot, named by point, whose products are in list.
 */
public class TodayListData {

	/**
	 * A null id means this entry is a flash-sale slot: read point and list, not the offer fields.
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Shop or place name.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	private String buy_count;

	public String getBuy_count() {
		return buy_count;
	}

	public void setBuy_count(String buy_count) {
		this.buy_count = buy_count;
	}

	private String team_price;

	public String getTeam_price() {
		return team_price;
	}

	public void setTeam_price(String team_price) {
		this.team_price = team_price;
	}

	private String current_price;

	public String getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(String current_price) {
		this.current_price = current_price;
	}

	/**
	 * Time-slot text of a flash-sale slot, such as 进行中.
	 */
	private String point;

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	/**
	 * Products of a flash-sale slot.
	 */
	private ArrayList<FashSale> list;

	/**
	 * This is null for ordinary offer entries and for a slot that has no list key.
	 */
	public ArrayList<FashSale> getList() {
		return list;
	}

	public void setList(ArrayList<FashSale> list) {
		this.list = list;
	}
}
