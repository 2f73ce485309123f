package com.selsanex.api.handler;

import com.selsanex.api.BCUserVideoContent;

import org.xml.sax.SAXException;

/**
 * BCUserContentHandler forwards only the text of a video content (its Url), so the url is stored
 * as it arrives.
 */
public class BCUserVideoContentHandler extends BCObjectHandler<BCUserVideoContent> {

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (bcObject == null) {
			bcObject = new BCUserVideoContent();
		}
		bcObject.setUrl(contentBuilder.toString());
	}
}
