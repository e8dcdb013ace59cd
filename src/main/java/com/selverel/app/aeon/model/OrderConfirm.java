package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

import java.io.Serializable;

/**
 * Checkout answer for a product: prices, how many may be bought and the bound mobile number.
 * Passed on to the order confirm page inside an Intent.
 */
public class OrderConfirm extends GsonObj implements Serializable {

	/**
	 * Fixed, so the object still deserializes after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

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
	 * Reason shown when status is false.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Quantity to start with.
	 */
	private int productnum;

	/**
	 * Reads 0 until set.
	 */
	public int getProductnum() {
		return productnum;
	}

	public void setProductnum(int productnum) {
		this.productnum = productnum;
	}

	/**
	 * Price of one piece, as text that parses as a number.
	 */
	private String productprice;

	/**
	 * Parse before doing arithmetic, e.g. "12.50" times 3 gives 37.50.
	 */
	public String getProductprice() {
		return productprice;
	}

	public void setProductprice(String productprice) {
		this.productprice = productprice;
	}

	private String totalprice;

	public String getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}

	/**
	 * Bound mobile number; empty or missing when none is bound.
	 */
	private String mobile;

	/**
	 * Check for both null and empty before treating a number as bound.
	 */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Most pieces one order may take.
	 */
	private int once_max;

	/**
	 * Keep the chosen quantity between once_min and once_max, e.g. between 1 and 5.
	 */
	public int getOnce_max() {
		return once_max;
	}

	public void setOnce_max(int once_max) {
		this.once_max = once_max;
	}

	/**
	 * Fewest pieces one order may take.
	 */
	private int once_min;

	public int getOnce_min() {
		return once_min;
	}

	public void setOnce_min(int once_min) {
		this.once_min = once_min;
	}
}
