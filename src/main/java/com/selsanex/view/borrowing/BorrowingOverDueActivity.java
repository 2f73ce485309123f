/*
 * Keeps only the checked-out items whose status is OVERDUE, in API order, and inherits the load
 * and Renew all from its parent.
 */
package com.selsanex.view.borrowing;

import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.ItemStatus;

import java.util.ArrayList;
import java.util.List;

public class BorrowingOverDueActivity extends BorrowingCheckedOutActivity {
	@Override
	protected List<BCCheckedOutItem> selectItems(List<BCCheckedOutItem> items) {
		List<BCCheckedOutItem> overdue = new ArrayList<BCCheckedOutItem>();
		for (BCCheckedOutItem item : items) {
			if (item.getStatus() == ItemStatus.OVERDUE) {
				overdue.add(item);
			}
		}
		return overdue;
	}
}
