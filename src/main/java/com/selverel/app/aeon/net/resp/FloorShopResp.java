package com.selverel.app.aeon.net.resp;

import com.selverel.app.aeon.model.FloorShop;
import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the shops on one floor; they are in floorshop.
 */
public class FloorShopResp extends GsonObj {

	/**
	 * true when the request succeeded; false (also when the key is missing) means no usable data.
	 */
	private boolean status;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * This is null when the reply has no floorshop key, so an empty floor and a failed reply look
	 * alike here.
	 */
	private ArrayList<FloorShop> floorshop;

	public ArrayList<FloorShop> getFloorshop() {
		return floorshop;
	}

	public void setFloorshop(ArrayList<FloorShop> floorshop) {
		this.floorshop = floorshop;
	}
}
