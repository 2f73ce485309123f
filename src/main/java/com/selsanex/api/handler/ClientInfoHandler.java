/*
 * Reads a ClientInfo answer. The ClientInfo start tag creates the object, and its LatestVersion
 * and UpgradeRequired children fill it. getClientInfo returns null if no ClientInfo element
 * arrived.
 */
package com.selsanex.api.handler;

import com.selsanex.api.ClientInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClientInfoHandler extends BCObjectHandler<ClientInfo> {

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("ClientInfo".equals(localName)) {
			bcObject = new ClientInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// contentBuilder holds only this leaf's text, because the base clears it at every start
		// tag.
		if ("LatestVersion".equals(localName)) {
			bcObject.setLatestVersion(contentBuilder.toString());
		} else if ("UpgradeRequired".equals(localName)) {
			// Any text other than "true" in some letter case gives false.
			bcObject.setUpgradeRequired(Boolean.parseBoolean(contentBuilder.toString()));
		}
	}

	public ClientInfo getClientInfo() {
		return bcObject;
	}
}
