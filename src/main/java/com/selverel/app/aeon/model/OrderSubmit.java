package com.selverel.app.aeon.model;

import com.selverel.app.aeon.net.GsonObj;

import java.io.Serializable;

/**
 * Answer to submitting an order; passed on to the payment page inside an Intent.
 */
public class OrderSubmit extends GsonObj implements Serializable {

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

	private String orderid;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	/**
	 * Total to pay, as text.
	 */
	private String price;

	/**
	 * Text, shown as it comes; parse it before any arithmetic.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * True when nothing is to be paid, so the order completes at once.
	 */
	private boolean isfree;

	/**
	 * The name comes from the field isfree. When it is true, the payment step has nothing to
	 * charge.
	 */
	public boolean isIsfree() {
		return isfree;
	}

	public void setIsfree(boolean isfree) {
		this.isfree = isfree;
	}

	/**
	 * Expiry date of what was bought.
	 */
	private String expire;

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}
}
