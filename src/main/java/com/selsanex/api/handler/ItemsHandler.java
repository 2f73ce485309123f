/*
 * Each Item start tag adds a new BCLibraryItem to the list and makes it current. The Branch,
 * CallNumber and Status elements then fill that copy. Copies come out in document order. Exception
 * answers are not treated specially here.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCLibraryItem;
import com.selsanex.api.Status;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The copies of a bib; bcObject is the copy being read.
 */
public class ItemsHandler extends BCObjectHandler<BCLibraryItem> {

	/**
	 * Copies are added at their start tag, so a copy with missing fields is still listed.
	 */
	private final List<BCLibraryItem> items = new ArrayList<BCLibraryItem>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("Item".equals(localName)) {
			bcObject = new BCLibraryItem();
			items.add(bcObject);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The text of the element just closed, since the base clears it at each start tag.
		String text = contentBuilder.toString();
		if ("Branch".equals(localName)) {
			bcObject.setBranch(text);
		} else if ("CallNumber".equals(localName)) {
			bcObject.setCallNumber(text);
		} else if ("Status".equals(localName)) {
			// The status code is turned into a Status by Status.fromCode.
			bcObject.setStatus(Status.fromCode(text));
		}
	}

	public List<BCLibraryItem> getItems() {
		return items;
	}
}
