/*
 * Reads a sign-in answer. The LogIn start tag creates a BCUser, and its SessionId and Name
 * children fill it. An Exception answer goes to the base class's exception, and getLogin then
 * returns null because no LogIn start tag arrived.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCUser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A sign-in answer: the signed-in patron with the new session id, or an exception.
 */
public class LoginHandler extends BCAnswerHandler<BCUser> {

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("LogIn".equals(localName)) {
			bcObject = new BCUser();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// This call comes first so that an Exception's Message is recorded.
		super.endElement(uri, localName, qName);
		if ("SessionId".equals(localName)) {
			bcObject.setSessionId(contentBuilder.toString());
		} else if ("Name".equals(localName)) {
			// The patron's name is read from the same answer as the session id.
			bcObject.setName(contentBuilder.toString());
		}
	}

	public BCUser getLogin() {
		return bcObject;
	}
}
