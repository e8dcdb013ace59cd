package com.selverel.app.aeon.net.resp;

import com.selverel.app.aeon.model.FavShop;
import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of the favourite-shop list; the shops are in shoplist.
 */
public class FavShopResp extends GsonObj {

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
	 * This is null when the reply has no shoplist key, so check status and null before listing.
	 */
	private ArrayList<FavShop> shoplist;

	public ArrayList<FavShop> getShoplist() {
		return shoplist;
	}

	public void setShoplist(ArrayList<FavShop> shoplist) {
		this.shoplist = shoplist;
	}
}
