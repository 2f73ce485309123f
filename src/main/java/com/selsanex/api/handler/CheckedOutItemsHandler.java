/*
 * Reads the checked-out list. Each item becomes a BCCheckedOutItem, and its ItemId, DueDate and
 * Status children fill the extra fields after the base class sets BcId.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.ItemStatus;

public class CheckedOutItemsHandler extends BibListHandler<BCCheckedOutItem> {

	@Override
	protected BCCheckedOutItem newItem() {
		return new BCCheckedOutItem();
	}

	@Override
	protected void readField(BCCheckedOutItem item, String name, String text) {
		super.readField(item, name, text);
		if ("ItemId".equals(name)) {
			item.setItemId(text);
		} else if ("DueDate".equals(name)) {
			// A DueDate not in yyyy-MM-dd form gives null instead of stopping the parse.
			item.setDueDate(parseDate(text));
		} else if ("Status".equals(name)) {
			// An unknown status name gives null.
			item.setStatus(parseEnum(ItemStatus.class, text));
		}
	}
}
