package com.selsanex.api.handler;

import org.xml.sax.SAXException;

/**
 * Reads the text of the first element named by the value tag; null when there is none.
 */
public class ValueHandler extends BCObjectHandler<String> {

	private String valueTag;

	public void setValueTag(String valueTag) {
		this.valueTag = valueTag;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (bcObject == null && localName.equals(valueTag)) {
			bcObject = contentBuilder.toString();
		}
	}

	public String getValue() {
		return bcObject;
	}
}
