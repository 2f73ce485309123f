package com.selsanex.api.handler;

import com.selsanex.api.BCContentAdvisory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * BCUserContentHandler forwards the ContentAdvisory start, the tags inside it and its text, but
 * not its own end tag, so the text is stored as it arrives.
 */
public class BCContentAdvisoryHanlder extends BCObjectHandler<BCContentAdvisory> {

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("ContentAdvisory".equals(localName)) {
			bcObject = new BCContentAdvisory();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		bcObject.setText(contentBuilder.toString());
	}
}
