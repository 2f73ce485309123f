/*
 * Reads the holds list into BCHold items. Status goes through Status.fromCode after the base class
 * sets BcId.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCHold;
import com.selsanex.api.Status;

public class HoldsHandler extends BibListHandler<BCHold> {

	@Override
	protected BCHold newItem() {
		return new BCHold();
	}

	@Override
	protected void readField(BCHold item, String name, String text) {
		super.readField(item, name, text);
		if ("Status".equals(name)) {
			item.setStatus(Status.fromCode(text));
		}
	}
}
