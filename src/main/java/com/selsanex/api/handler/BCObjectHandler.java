package com.selsanex.api.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the handlers: contentBuilder holds the text read since the last start tag, so at an end
 * tag it is the text of a leaf element.
 */
public abstract class BCObjectHandler<T> extends DefaultHandler {

	protected T bcObject;
	protected StringBuilder contentBuilder = new StringBuilder();

	@Override
	public void startDocument() throws SAXException {
		contentBuilder.setLength(0);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		contentBuilder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		contentBuilder.append(ch, start, length);
	}

	public T getBCObject() {
		return bcObject;
	}
}
