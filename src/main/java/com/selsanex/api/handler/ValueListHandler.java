package com.selsanex.api.handler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Collects the texts of the elements named by the value tag. Each getValues call hands over the
 * texts collected since the previous one, so one handler serves several lists in turn.
 */
public class ValueListHandler extends BCObjectHandler<List<String>> {

	private String valueTag;

	public ValueListHandler() {
		bcObject = new ArrayList<String>();
	}

	public void setValueTag(String valueTag) {
		this.valueTag = valueTag;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(valueTag)) {
			bcObject.add(contentBuilder.toString());
		}
	}

	public List<String> getValues() {
		List<String> values = bcObject;
		bcObject = new ArrayList<String>();
		return values;
	}
}
