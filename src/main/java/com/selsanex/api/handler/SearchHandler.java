package com.selsanex.api.handler;

import com.selsanex.api.Bib;

/**
 * Catalog search results; the other plain bib lists have the same shape and extend it.
 */
public class SearchHandler extends BibListHandler<Bib> {

	@Override
	protected Bib newItem() {
		return new Bib();
	}
}
