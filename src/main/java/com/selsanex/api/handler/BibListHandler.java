package com.selsanex.api.handler;

import com.selsanex.api.Bib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * A list of bib-like items: the item made by newItem is filled by a BCBibHandler of its own, and
 * its BcId and the subclass's fields are read here.
 */
public abstract class BibListHandler<T extends Bib> extends BCListHandler<T> {

	protected abstract T newItem();

	@Override
	protected BCObjectHandler<? super T> startItem(String uri,
			String localName, String qName, Attributes attributes) {
		BCBibHandler handler = new BCBibHandler();
		handler.setBCObject(newItem());
		return handler;
	}

	@Override
	protected void readField(T item, String name, String text) {
		if ("BcId".equals(name)) {
			item.setBcId(text);
		}
	}

	/**
	 * A yyyy-MM-dd date, or null.
	 */
	protected static Date parseDate(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The constant of that name, or null.
	 */
	protected static <E extends Enum<E>> E parseEnum(Class<E> type, String text) {
		try {
			return Enum.valueOf(type, text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
