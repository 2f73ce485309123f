package com.selsanex.view.borrowing;

import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;

import java.util.List;

/**
 * Loads all checked-out items; each screen keeps the ones it lists, which are also the ones
 * Renew all renews.
 */
public abstract class BorrowingCheckedOutActivity extends BorrowingRenewAllActivity {
	@Override
	protected List<BCCheckedOutItem> loadItems() throws Exception {
		List<BCCheckedOutItem> items = selectItems(
				new BCApi().getCheckedOutItems(sessionManager.getSessionId(), -1, -1).getBcObjects());
		setCheckedItems(items);
		return items;
	}

	protected abstract List<BCCheckedOutItem> selectItems(List<BCCheckedOutItem> items);
}
