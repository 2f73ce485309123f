/*
 * Builds one piece of user content (comment, rating, summary, quotation, content advisory, age
 * limits, video link, author) from SAX events. Any of six wrapper tags starts a new BCUserContent.
 * ContentAdvisory is one of them, so an advisory's start tag also begins a fresh object. Tags for
 * a quote list, an advisory, a video or a user switch a state field that routes events to a nested
 * handler until the matching end tag. The nested result is then copied into the current object.
 */
package com.selsanex.api.handler;

import com.selsanex.api.BCUserContent;
import com.selsanex.api.BCUserVideoContent;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCUserContentHandler extends BCObjectHandler<BCUserContent> {

	/**
	 * Created once and reused; each nested handler only sees the events routed to it while its
	 * mode is active.
	 */
	private ValueListHandler valueListHandler = new ValueListHandler();
	private BCContentAdvisoryHanlder contentAdvisoryHandler = new BCContentAdvisoryHanlder();
	private BCUserVideoContentHandler videoContentHandler = new BCUserVideoContentHandler();
	private BCUserHandler userHandler = new BCUserHandler();

	private static final int STATE_VALUE_LIST = 1;
	private static final int STATE_CONTENT_ADVISORY = 2;
	private static final int STATE_VIDEO_CONTENT = 3;
	private static final int STATE_USER = 4;

	/**
	 * -1 before any mode tag and 0 after a mode ends; both mean fields are read straight from
	 * contentBuilder.
	 */
	private int state = -1;
	private int level = 0;

	@Override
	public void startDocument() throws SAXException {
		// The parser sends document events only to this handler, so each nested one is reset here
		// too.
		super.startDocument();
		valueListHandler.startDocument();
		contentAdvisoryHandler.startDocument();
		videoContentHandler.startDocument();
		userHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if ("UserContent".equals(localName)
				|| "UserTextContent".equals(localName)
				|| "UserQuote".equals(localName)
				|| "UserContAdvisory".equals(localName)
				|| "ContentAdvisory".equals(localName)
				|| "UserVideoContent".equals(localName)) {
			bcObject = new BCUserContent();
		}
		if ("UserQuote".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("ContentAdvisory".equals(localName)) {
			state = STATE_CONTENT_ADVISORY;
		} else if ("UserVideoContent".equals(localName)) {
			state = STATE_VIDEO_CONTENT;
		} else if ("User".equals(localName)) {
			state = STATE_USER;
		}
		// Runs after the mode switch, so the opening UserQuote, ContentAdvisory or User tag also
		// reaches its handler.
		switch (state) {
		case STATE_VALUE_LIST:
			valueListHandler.startElement(uri, localName, qName, attributes);
			break;
		case STATE_CONTENT_ADVISORY:
			contentAdvisoryHandler
					.startElement(uri, localName, qName, attributes);
			break;
		case STATE_VIDEO_CONTENT:

			break;
		case STATE_USER:
			userHandler.startElement(uri, localName, qName, attributes);
			break;
		default:
			break;
		}
		if (!"UserContent".equals(localName)
				|| !"UserTextContent".equals(localName)
				|| !"UserQuote".equals(localName)
				|| !"UserContAdvisory".equals(localName)
				|| !"ContentAdvisory".equals(localName)
				|| !"UserVideoContent".equals(localName)) {
			level++;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if ("Comment".equals(localName) || "Text".equals(localName)) {
			// Comment and Text both fill comment and summary; a Summary tag closing later replaces
			// the summary.
			bcObject.setComment(contentBuilder.toString());
			bcObject.setSummary(contentBuilder.toString());
		} else if ("Rating".equals(localName)) {
			try {
				// Non-numeric text here, and in the age tags below, leaves the previous value in
				// place.
				bcObject.setRating(Integer.parseInt(contentBuilder.toString()));
			} catch (NumberFormatException e) {
			}
		} else if ("Summary".equals(localName)) {
			bcObject.setSummary(contentBuilder.toString());
		} else if ("Quotation".equals(localName)) {
			// Each Quotation replaces the whole list with a single entry, so only the last one is
			// kept.
			List<String> quotes = new ArrayList<String>();
			quotes.add(contentBuilder.toString());
			bcObject.setQuotations(quotes);
		} else if ("Url".equals(localName) && state == STATE_VIDEO_CONTENT) {
			// Only a Url inside UserVideoContent counts; the mode then ends, so a second Url is
			// ignored.
			BCUserVideoContent videoContent = new BCUserVideoContent();
			videoContent.setUrl(contentBuilder.toString());
			bcObject.setVideoContent(videoContent);
			state = 0;
		} else if ("ContentAdvisory".equals(localName)) {
			// The advisory is read and state reset before the switch below, so this closing tag
			// itself is not forwarded to the advisory handler.
			bcObject.getContentAdvisories().add(
					contentAdvisoryHandler.getBCObject());
			state = 0;
		} else if ("AllAges".equals(localName)) {
			try {
				bcObject.setAllAges(Boolean.parseBoolean(contentBuilder
						.toString()));
			} catch (NumberFormatException e) {
			}
		} else if ("MinAge".equals(localName)) {
			try {
				bcObject.setMinAge(Integer.parseInt(contentBuilder.toString()));
			} catch (NumberFormatException e) {
			}
		} else if ("MaxAge".equals(localName)) {
			try {
				bcObject.setMaxAge(Integer.parseInt(contentBuilder.toString()));
			} catch (NumberFormatException e) {
			}
		} else if ("User".equals(localName)) {
			// As with advisories, the user is read and the mode cleared first, so the closing User
			// tag is not forwarded.
			bcObject.setUser(userHandler.getBCObject());
			state = 0;
		}

		switch (state) {
		case STATE_VALUE_LIST:
			valueListHandler.endElement(uri, localName, qName);
			break;
		// End tags inside an advisory or a user are forwarded; the advisory is appended and the
		// user stored at their own end tags above.
		case STATE_CONTENT_ADVISORY:
			contentAdvisoryHandler.endElement(uri, localName, qName);
			break;
		case STATE_VIDEO_CONTENT:
			break;
		case STATE_USER:
			userHandler.endElement(uri, localName, qName);
			break;
		default:
			break;
		}
		level--;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		switch (state) {
		case STATE_VALUE_LIST:
			valueListHandler.characters(ch, start, length);
			break;
		case STATE_CONTENT_ADVISORY:
			contentAdvisoryHandler.characters(ch, start, length);
			break;
		case STATE_VIDEO_CONTENT:
			videoContentHandler.characters(ch, start, length);
			break;
		case STATE_USER:
			userHandler.characters(ch, start, length);
			break;
		default:
			break;
		}
	}

	private List<String> getValueList() {
		state = 0;
		return valueListHandler.getValues();
	}
}
