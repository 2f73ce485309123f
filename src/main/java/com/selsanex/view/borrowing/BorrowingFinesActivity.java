/*
 * Lists the signed-in user's fines, fetched with the current session id and with -1, -1 passed as
 * is to the API.
 */
package com.selsanex.view.borrowing;

import com.selsanex.api.BCApi;
import com.selsanex.api.BCFine;
import com.selsanex.view.BibListMenuActivity;

import java.util.List;

public class BorrowingFinesActivity extends BibListMenuActivity<BCFine> {
	@Override
	protected List<BCFine> loadItems() throws Exception {
		return new BCApi().getFines(sessionManager.getSessionId(), -1, -1).getBcObjects();
	}
}
