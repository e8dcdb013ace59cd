package com.selverel.app.aeon.net.resp;

import com.selverel.app.aeon.model.ShopBrand;
import com.selverel.app.aeon.net.GsonObj;

import java.util.ArrayList;

/**
 * Response of a mall's brand (shop) list; the shops are in shoplist.
 */
public class ShopBrandResp extends GsonObj {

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
	 * This is null when the reply has no shoplist key; check status and null before use.
	 */
	private ArrayList<ShopBrand> shoplist;

	public ArrayList<ShopBrand> getShoplist() {
		return shoplist;
	}

	public void setShoplist(ArrayList<ShopBrand> shoplist) {
		this.shoplist = shoplist;
	}
}
