package com.selsanex.api.handler;

import com.selsanex.api.BCUserContent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * User contents of any kind. Unlike a bib, the item's own start tag goes to its handler: it makes
 * the BCUserContent (and a ContentAdvisory start replaces it, so the item is taken at its end).
 */
public class UserContentListHandler extends BCListHandler<BCUserContent> {

	@Override
	protected BCObjectHandler<? super BCUserContent> startItem(String uri,
			String localName, String qName, Attributes attributes)
			throws SAXException {
		BCUserContentHandler handler = new BCUserContentHandler();
		handler.startElement(uri, localName, qName, attributes);
		return handler;
	}
}
