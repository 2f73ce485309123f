/*
 * Reads the fines list into BCFine items: Amount as a double and Reason as text, after BcId.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCFine;

public class FinesHandler extends BibListHandler<BCFine> {

	@Override
	protected BCFine newItem() {
		return new BCFine();
	}

	@Override
	protected void readField(BCFine item, String name, String text) {
		super.readField(item, name, text);
		if ("Amount".equals(name)) {
			// Amount text that is not a number leaves the amount at 0 instead of failing the whole
			// parse.
			try {
				item.setAmount(Double.parseDouble(text));
			} catch (NumberFormatException e) {
			}
		} else if ("Reason".equals(name)) {
			item.setReason(text);
		}
	}
}
