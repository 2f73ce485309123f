/*
 * The base for answers that may be an Exception element instead of the expected object.
 * startElement creates a BCException when Exception opens, and endElement copies the text of its
 * Message child into it. Subclasses call super in both methods. getException stays null for a
 * normal answer.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An answer that is either the expected object or an Exception carrying its code in Message.
 */
public abstract class BCAnswerHandler<T> extends BCObjectHandler<T> {

	private BCException exception;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("Exception".equals(localName)) {
			exception = new BCException();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A Message element outside any Exception is ignored, because exception is still null.
		if (exception != null && "Message".equals(localName)) {
			exception.setMessage(contentBuilder.toString());
		}
	}

	public BCException getException() {
		return exception;
	}
}
