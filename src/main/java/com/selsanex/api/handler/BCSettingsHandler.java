/*
 * Reads a Settings answer. The Settings start tag creates the BCSettingsInfo, and the
 * AnalyticsTrackingId element sets its one field. getResult returns null if no Settings element
 * arrived.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCSettingsInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCSettingsHandler extends BCObjectHandler<BCSettingsInfo> {

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("Settings".equals(localName)) {
			bcObject = new BCSettingsInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("AnalyticsTrackingId".equals(localName)) {
			// This is the text read since the AnalyticsTrackingId start tag.
			bcObject.setAnalyticsTrackingId(contentBuilder.toString());
		}
	}

	public BCSettingsInfo getResult() {
		return bcObject;
	}
}
