package com.custom.android.ordermanager;

import com.custom.android.database.Order;
import com.custom.android.utils.Converti;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers shared by the network layer and the table screens.
 */
public class Utility {

	/**
	 * Gives the list that is queued for sending: a new list with the same rows in the same order,
	 * so the caller can go on editing its own list (NewOrderActivity keeps it in a static field)
	 * while the operation waits in the spooler. A null list gives an empty one.
	 */
	public static List<Order> normalizeOrderList(List<Order> orderList) {
		List<Order> retValue = new ArrayList<Order>();
		if (orderList != null)
			retValue.addAll(orderList);
		return retValue;
	}

	/**
	 * Compares two "yyyy-MM-dd HH:mm" times: -1 when the first is earlier, 0 when equal, 1 when
	 * later. Texts that don't parse are compared as text, which keeps the same order for this
	 * fixed-width format.
	 */
	public static int compareTwoDateInString(String first, String second) {
		Date firstDate = Converti.dbDateToDate(first);
		Date secondDate = Converti.dbDateToDate(second);
		if (firstDate != null && secondDate != null)
			return Integer.signum(firstDate.compareTo(secondDate));

		return Integer.signum(String.valueOf(first).compareTo(String.valueOf(second)));
	}
}
