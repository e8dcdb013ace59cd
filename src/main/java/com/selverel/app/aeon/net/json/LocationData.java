/*
 * Holds one city's id and name as text; both stay null when the server omits the key.
 */
package com.selverel.app.aeon.net.json;

/**
 * One city of the city list.
 */
public class LocationData {

	private String cityid;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	private String cityname;

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
