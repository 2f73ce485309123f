/*
 * Turns the SAX events for one bibliographic record into a Bib, filling a field as each closing
 * tag arrives. A Bib start tag creates the object. List tags switch a state field into value-list
 * mode, which passes tags and text to a shared ValueListHandler that collects the entries. An
 * ElectronicResource tag switches to a mode in which Type tags set flags, and those flags decide
 * whether the next Url becomes the download link or the image link.
 */
package com.selsanex.api.handler;

import com.selsanex.api.Bib;
import com.selsanex.api.Format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BCBibHandler extends BCObjectHandler<Bib> {

	/**
	 * Reused for every list tag: setValueTag picks the tag whose text counts as an entry, and
	 * getValueList reads the result.
	 */
	private ValueListHandler valueListHandler = new ValueListHandler();

	private static final int STATE_VALUE_LIST = 1;
	private static final int STATE_ELECTRONIC_RESOURCE = 2;
	private static final int RELATED_RESOURCE = 3;

	/**
	 * -1 at first and 0 after a mode ends both mean plain fields; a list or resource mode lasts
	 * until the list closes or the resource's Url is read.
	 */
	private int state = -1;
	/**
	 * The first Series start only raises this to 1; a Series start while it is 1 enters list mode
	 * with Name as the value tag.
	 */
	private int series = 0;
	/**
	 * Starts at -1, and Bib's own start tag is not counted, so with Bib as root its direct
	 * children sit at 0.
	 */
	private int level = -1;
	private boolean isCorrectType = false;
	private boolean resCorrectType = false;
	private boolean imgCorrectType = false;
	/**
	 * Set once a RELATED_RESOURCE Url is stored, so a later ELECTRONIC_RESOURCE Url cannot
	 * overwrite it.
	 */
	private boolean relatedResourceStored = false;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The nested handler receives no document events from the parser, so it is reset here.
		valueListHandler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if ("Bib".equals(localName)) {
			bcObject = new Bib();
		} else if ("Authors".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("Languages".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("Publishers".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("Series".equals(localName)) {
			if (series == 0) {
				series++;
			} else {
				state = STATE_VALUE_LIST;
				valueListHandler.setValueTag("Name");
			}
		} else if ("ISBNs".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("Performers".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("Suitability".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("Notes".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("AddedAuthors".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("BibContents".equals(localName)) {
			state = STATE_VALUE_LIST;
			valueListHandler.setValueTag("String");
		} else if ("ElectronicResource".equals(localName)) {
			state = STATE_ELECTRONIC_RESOURCE;
		}

		// Runs after the mode switch above, so the list's own start tag also reaches the
		// value-list handler.
		if (state == STATE_VALUE_LIST) {
			valueListHandler.startElement(uri, localName, qName, attributes);
		}

		if (!"Bib".equals(localName)) {
			level++;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if ("Title".equals(localName)) {
			bcObject.setTitle(contentBuilder.toString());
		} else if ("SubTitle".equals(localName)) {
			bcObject.setSubTitle(contentBuilder.toString());
		} else if ("Authors".equals(localName)) {
			// getValueList ends list mode before the forwarding check at the bottom, so the list's
			// closing tag never reaches the value-list handler.
			bcObject.setAuthors(getValueList());
		} else if ("Format".equals(localName)) {
			Format format = Format.fromCode(contentBuilder.toString());
			bcObject.setFormat(format);
		} else if ("LastPublicationDate".equals(localName)) {
			try {
				// With pattern yyyy, text such as 1999 gives a Date whose getYear is 99, and
				// adding 1900 restores 1999; unparsable text leaves the year unset.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy",
						Locale.US);
				Date date = formatter.parse(contentBuilder.toString());
				bcObject.setYear((date.getYear() + 1900));
			} catch (ParseException e) {

			}
		} else if ("Description".equals(localName) && level == 0) {
			// With Bib as root, Description's start moves level from -1 to 0, and this check runs
			// before the decrement, so it matches; one element deeper sees 1 and is ignored.
			bcObject.setDescription(contentBuilder.toString());
		} else if ("Languages".equals(localName)) {
			bcObject.setLanguages(getValueList());
		} else if ("Publishers".equals(localName)) {
			bcObject.setPublishers(getValueList());
		} else if ("Pages".equals(localName)) {
			try {
				bcObject.setPages(Integer.parseInt(contentBuilder.toString()));
			} catch (NumberFormatException e) {
			}
		} else if ("Series".equals(localName)) {
			// The store ends list mode and lowers the counter to 0.
			if (series == 1) {
				bcObject.setSeries(getValueList());
				series--;
			}
		} else if ("Edition".equals(localName)) {
			bcObject.setEdition(contentBuilder.toString());
		} else if ("ISBNs".equals(localName)) {
			bcObject.setIsbns(getValueList());
		} else if ("PhysicalDescription".equals(localName)) {
			bcObject.setPhysicalDescription(contentBuilder.toString());
		} else if ("StatementOfResponsibility".equals(localName)) {
			bcObject.setStatementOfResponsibility(contentBuilder.toString());
		} else if ("Credits".equals(localName)) {
			bcObject.setCredits(contentBuilder.toString());
		} else if ("Performers".equals(localName)) {
			bcObject.setPerformers(getValueList());
		} else if ("Suitability".equals(localName)) {
			bcObject.setSuitability(getValueList());
		} else if ("Notes".equals(localName)) {
			bcObject.setNotes(getValueList());
		} else if ("AddedAuthors".equals(localName)) {
			bcObject.setAddedAuthors(getValueList());
		} else if ("BibContents".equals(localName)) {
			bcObject.setContents(getValueList());
		} else if ("Type".equals(localName)) {
			// Each Type closing tag sets all three flags, so at most one is true and the latest
			// Type decides how the next Url is used.
			isCorrectType = "ELECTRONIC_RESOURCE".equals(contentBuilder
					.toString());
			resCorrectType = "RELATED_RESOURCE".equals(contentBuilder
					.toString());
			imgCorrectType = "COVER_IMAGE".equals(contentBuilder.toString());
		} else if ((state == STATE_ELECTRONIC_RESOURCE && "Url"
				.equals(localName))) {
			// Leaving resource mode means only the first Url after each ElectronicResource start
			// is read. Example: an ELECTRONIC_RESOURCE Url, then a RELATED_RESOURCE Url, both set
			// the download link, and the second wins; in the reverse order the related one stays.
			state = 0;
			if (resCorrectType) {
				bcObject.setDownloadUrl(contentBuilder.toString());
				resCorrectType = false;
				relatedResourceStored = true;
			} else if (!relatedResourceStored && isCorrectType) {
				bcObject.setDownloadUrl(contentBuilder.toString());
				isCorrectType = false;
				relatedResourceStored = false;
			}
			if (imgCorrectType) {
				bcObject.setImageUrl(contentBuilder.toString());
				imgCorrectType = false;
			}
		}

		if (state == STATE_VALUE_LIST) {
			valueListHandler.endElement(uri, localName, qName);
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
		default:
			break;
		}
	}

	public void setBCObject(Bib bib) {
		// Gives end tags a Bib to fill; a later Bib start tag replaces it.
		this.bcObject = bib;
	}

	private List<String> getValueList() {
		state = 0;
		return valueListHandler.getValues();
	}
}
