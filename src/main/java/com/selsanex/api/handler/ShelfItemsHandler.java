/*
 * Builds shelf items from a bib list, reading each field as a bib would, then using BibStatusCode
 * to pick the shelf and IsPrivate to set the privacy flag.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCShelfItem;
import com.selsanex.api.UserContentStatus;

public class ShelfItemsHandler extends BibListHandler<BCShelfItem> {

	@Override
	protected BCShelfItem newItem() {
		return new BCShelfItem();
	}

	@Override
	protected void readField(BCShelfItem item, String name, String text) {
		super.readField(item, name, text);
		if ("BibStatusCode".equals(name)) {
			item.setShelf(parseEnum(UserContentStatus.class, text));
		} else if ("IsPrivate".equals(name)) {
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// text leaves the item not private.
			item.setPrivate(Boolean.parseBoolean(text));
		}
	}
}
