/*
 * Reads its holds from the intent extra that NavigationManager writes instead of calling the API.
 * A missing extra gives an empty list, so the adapter never receives null.
 */
package com.selsanex.view.borrowing;

import com.selsanex.api.BCHold;
import com.selsanex.manager.NavigationManager;
import com.selsanex.view.BibListMenuActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the holds handed over by the borrowing menu.
 */
public abstract class BorrowingHoldsActivity extends BibListMenuActivity<BCHold> {
	@SuppressWarnings("unchecked")
	@Override
	protected List<BCHold> loadItems() {
		List<BCHold> holds = (List<BCHold>) getIntent().getSerializableExtra(NavigationManager.LIST);
		return holds != null ? holds : new ArrayList<BCHold>();
	}
}
