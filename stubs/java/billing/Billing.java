// Stands in for the app-store billing service that sells the VIP membership; no store is reachable here.
// It answers unpaid unless a test's own call to setPaid says otherwise.
package billing;

public class Billing {
	private static String paidOrder;

	/**
	 * For tests only: the order id the store answers with from now on; null means unpaid again.
	 */
	public static void setPaid(String orderId) {
		paidOrder = orderId;
	}

	/**
	 * Asks the store to sell VIP; returns the store's order id when paid, null when not.
	 */
	public static String purchase() {
		return paidOrder;
	}
}
