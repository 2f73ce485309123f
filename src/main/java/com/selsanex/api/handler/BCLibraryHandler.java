/*
 * Reads a Library answer into a BCLibrary. The Library start tag creates the object, and its Id
 * and Name children fill it. An Exception answer is recorded by the base class instead.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCLibrary;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCLibraryHandler extends BCAnswerHandler<BCLibrary> {

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("Library".equals(localName)) {
			bcObject = new BCLibrary();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// This call comes first so that a Message inside an Exception still reaches the exception.
		super.endElement(uri, localName, qName);
		if ("Id".equals(localName)) {
			// contentBuilder holds only this leaf's text, because the base clears it at every
			// start tag.
			bcObject.setId(contentBuilder.toString());
		} else if ("Name".equals(localName)) {
			bcObject.setName(contentBuilder.toString());
		}
	}
}
