/*
 * Keeps the COMING_DUE items whose due date is the earliest among them. One pass finds that date
 * and a second pass collects the items due on it, in API order.
 */
package com.selsanex.view.borrowing;

import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.ItemStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The items coming due on the earliest due date.
 */
public class BorrowingNextDueActivity extends BorrowingCheckedOutActivity {
	@Override
	protected List<BCCheckedOutItem> selectItems(List<BCCheckedOutItem> items) {
		Date first = null;
		for (BCCheckedOutItem item : items) {
			Date due = item.getDueDate();
			if (item.getStatus() == ItemStatus.COMING_DUE && due != null && (first == null || due.before(first))) {
				first = due;
			}
		}
		List<BCCheckedOutItem> nextDue = new ArrayList<BCCheckedOutItem>();
		for (BCCheckedOutItem item : items) {
			// Dates match by equals, to the millisecond, so with due days 12, 10 and 10 only the
			// two at exactly the same instant on day 10 are kept. With no coming-due item, first
			// stays null and the list is empty.
			if (item.getStatus() == ItemStatus.COMING_DUE && first != null && first.equals(item.getDueDate())) {
				nextDue.add(item);
			}
		}
		return nextDue;
	}
}
