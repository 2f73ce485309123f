/*
 * Builds returned items from a bib list, reading every field as for a bib and also parsing
 * ReturnDate into the return date.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCReturnedItem;

public class ReturnedItemsHandler extends BibListHandler<BCReturnedItem> {

	@Override
	protected BCReturnedItem newItem() {
		return new BCReturnedItem();
	}

	@Override
	protected void readField(BCReturnedItem item, String name, String text) {
		super.readField(item, name, text);
		if ("ReturnDate".equals(name)) {
			item.setReturnDate(parseDate(text));
		}
	}
}
