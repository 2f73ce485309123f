/*
 * Lists the user's recently returned items, fetched with the current session id on each load.
 */
package com.selsanex.view.borrowing;

import com.selsanex.api.BCApi;
import com.selsanex.api.BCReturnedItem;
import com.selsanex.view.BibListMenuActivity;

import java.util.List;

public class BorrowingRecentReturnsActivity extends BibListMenuActivity<BCReturnedItem> {
	@Override
	protected List<BCReturnedItem> loadItems() throws Exception {
		return new BCApi().getReturnedItems(sessionManager.getSessionId(), -1, -1).getBcObjects();
	}
}
