package com.selverel.app.aeon.model;

/**
 * A shop of a mall's brand guide, listed in letter order with a side index of initials.
 */
public class ShopBrand {

	private String shopid;

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	private String shopname;

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	/**
	 * Index letter of the shop, "A" to "Z", or "#" for a name that starts with no letter.
	 */
	private String sortLetters;

	/**
	 * Gives the letter sent with the shop; when none was sent, the upper-cased first character of
	 * shopname if it is a letter A-Z, otherwise "#".
	 */
	public String getSortLetters() {
		// A letter sent with the shop wins, even if it is not A to Z.
		if (sortLetters != null && sortLetters.length() > 0) {
			return sortLetters;
		}
		if (shopname != null && shopname.length() > 0) {
			// E.g. "nike" gives "N"; "7days", or a name starting with a Chinese character, gives
			// "#".
			char c = Character.toUpperCase(shopname.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
