/*
 * Keeps every checked-out item, so both its list and Renew all cover all of them.
 */
package com.selsanex.view.borrowing;

import com.selsanex.api.BCCheckedOutItem;

import java.util.List;

public class BorrowingTotalItemsActivity extends BorrowingCheckedOutActivity {
	@Override
	protected List<BCCheckedOutItem> selectItems(List<BCCheckedOutItem> items) {
		return items;
	}
}
