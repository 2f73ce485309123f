package com.selsanex.api.handler;

import com.selsanex.api.BCList;
import com.selsanex.api.BCObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A paged list answer: the root holds TotalPages and one item per other child. Each item gets a
 * fresh handler from startItem, which is then handed the item's children (not the item's own end
 * tag); readField also sees the end of each direct child of the item. An Exception answer gives
 * an empty list.
 */
public abstract class BCListHandler<T extends BCObject> extends BCObjectHandler<BCList<T>> {

	private BCObjectHandler<? super T> itemHandler;
	private boolean exception;
	private int depth;

	public BCListHandler() {
		bcObject = new BCList<T>();
	}

	/**
	 * Returns the handler of the item that this start tag opens; its getBCObject is the item.
	 */
	protected abstract BCObjectHandler<? super T> startItem(String uri,
			String localName, String qName, Attributes attributes)
			throws SAXException;

	protected void readField(T item, String name, String text) {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		depth++;
		if (depth == 1) {
			exception = "Exception".equals(localName);
		} else if (itemHandler != null) {
			itemHandler.startElement(uri, localName, qName, attributes);
		} else if (!exception && !"TotalPages".equals(localName)) {
			itemHandler = startItem(uri, localName, qName, attributes);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (itemHandler == null) {
			if ("TotalPages".equals(localName)) {
				try {
					bcObject.setTotalPages(Integer.parseInt(contentBuilder.toString()));
				} catch (NumberFormatException e) {
				}
			}
		} else if (depth == 2) {
			bcObject.getBcObjects().add((T) itemHandler.getBCObject());
			itemHandler = null;
		} else {
			itemHandler.endElement(uri, localName, qName);
			if (depth == 3) {
				readField((T) itemHandler.getBCObject(), localName, contentBuilder.toString());
			}
		}
		depth--;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (itemHandler != null) {
			itemHandler.characters(ch, start, length);
		}
	}

	public BCList<T> getBCList() {
		return bcObject;
	}
}
