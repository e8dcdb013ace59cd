/*
 * Stand-in for the payment/billing service the app hands an order to for payment.
 * No real payment happens: every order comes back unpaid, unless a test has called
 * setPaid(true) itself. Only tests call setPaid.
 */
package com.selverel.pay;

public final class PayService {

	private static volatile boolean sPaid = false;

	private PayService() {
	}

	/**
	 * Asks the billing service to pay an order.
	 *
	 * @return true when the order is paid
	 */
	public static boolean pay(String orderId, String amount, String subject) {
		return sPaid;
	}

	/** For tests only: what pay answers from now on. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}
}
