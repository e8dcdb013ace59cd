/*
 * Holds one category's id and display name as text, which fastjson fills through the setters from
 * CategoryResult's data array.
 */
package com.selverel.app.aeon.net.json;

/**
 * One category of the category filter.
 */
public class CategoryData {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
