package com.selsanex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Xml;

import com.selsanex.CatalogTestCase;
import com.selsanex.R;
import com.selsanex.api.handler.BCBibHandler;
import com.selsanex.api.handler.BCObjectHandler;
import com.selsanex.api.handler.BCUserContentHandler;
import com.selsanex.manager.ApplicationManager;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class ApiRulesTest extends CatalogTestCase {

	/**
	 * Strings and colours come from the app's own context, so expectations match what the app
	 * itself resolves.
	 */
	private static Context context() {
		return ApplicationManager.getInstance().getContext();
	}

	private static BCException exception(String code) {
		BCException e = new BCException();
		e.setMessage(code);
		return e;
	}

	private static BCBranchHolidayClosure closure(String... dates) {
		BCBranchHolidayClosure c = new BCBranchHolidayClosure();
		for (String d : dates) {
			c.setHolidayDate(d);
		}
		return c;
	}

	/**
	 * Android's Xml.parse drives the handler over the whole string, and the object the handler
	 * built is the result.
	 */
	private static <T> T parse(BCObjectHandler<T> handler, String xml) throws Exception {
		Xml.parse(new StringReader(xml), handler);
		return handler.getBCObject();
	}

	@Test
	public void formatByCodeWithPictureFallbackAndDownloads() {
		// Codes match exactly: an enum name that is not a code, lower case and null all give null,
		// while NONSTANDARD_VIDEO is itself accepted as a code.
		assertSame(Format.AUDIO_BOOK, Format.fromCode("AB"));
		assertSame(Format.NONSTANSARD_VIDEO, Format.fromCode("NONSTANDARD_VIDEO"));
		assertNull(Format.fromCode("AUDIO_BOOK"));
		assertNull(Format.fromCode("bk"));
		assertNull(Format.fromCode(null));
		// MAP's bitmap must equal the img_def_other drawable pixel for pixel, and BOOK's must not.
		var other = BitmapFactory.decodeResource(context().getResources(), R.drawable.img_def_other);
		assertTrue(Format.MAP.getBitmap().sameAs(other));
		assertFalse(Format.BOOK.getBitmap().sameAs(other));
		assertTrue(Format.EBOOK.isDownloadable() && Format.AUDIO_BOOK.isDownloadable());
		assertFalse(Format.BOOK.isDownloadable() || Format.ANY.isDownloadable());
	}

	@Test
	public void statusFallsBackToNoneAndPicksColours() {
		// Unlike Format, an unknown or null status code gives NONE rather than null, and NONE
		// prints as empty text.
		assertSame(Status.NONE, Status.fromCode("LOST"));
		assertSame(Status.NONE, Status.fromCode(null));
		assertSame(Status.NOT_YET_AVAILABLE, Status.fromCode("NOT_YET_AVAILABLE"));
		assertEquals("", Status.NONE.toString());
		Context c = context();
		assertEquals(c.getColor(R.color.light_green), Status.READY_FOR_PICKUP.getColor());
		assertEquals(c.getColor(R.color.dark_yellow), Status.IN_TRANSIT.getColor());
		assertEquals(c.getColor(R.color.black), Status.READY_SOON.getColor());
		assertEquals(c.getColor(R.color.dark_red), Status.CHECKED_OUT.getColor());
		assertEquals(c.getColor(R.color.dark_red), Status.NONE.getColor());
	}

	@Test
	public void exceptionMapsCodesAndTypesSessionCodes() {
		Context c = context();
		assertEquals(c.getString(R.string.ils_not_available), exception("ILS_NOT_AVAILABLE").getFormattedMessage());
		BCException renewal = exception(
				"Maximum number of renewals has been exceeded.  Please contact your branch for further assistance.");
		// The long renewal sentence from the server maps to localized text, getMessage returns
		// that text too, and asking again after it gives the same result.
		assertEquals(c.getString(R.string.max_renewals), renewal.getFormattedMessage());
		assertEquals(c.getString(R.string.max_renewals), renewal.getMessage());
		assertEquals(c.getString(R.string.max_renewals), renewal.getFormattedMessage());
		// Unknown codes pass through unchanged and a null message stays null.
		assertEquals("SOMETHING_NEW", exception("SOMETHING_NEW").getFormattedMessage());
		assertNull(exception(null).getFormattedMessage());
		BCException timedOut = exception("SESSION_TIMED_OUT");
		// Session codes keep their raw text but report type SESSION_INVALID, while other codes
		// report -1.
		assertEquals("SESSION_TIMED_OUT", timedOut.getFormattedMessage());
		assertEquals(BCException.SESSION_INVALID, timedOut.getType());
		assertEquals(BCException.SESSION_INVALID, exception("LOGGED_IN_BY_ANOTHER_SESSION").getType());
		assertEquals(-1, exception("TASK_ERROR").getType());
	}

	@Test
	public void closureFormatsOneDayARangeOrNothing() {
		// One date prints alone, and with three dates only the two ends appear. Two equal dates
		// print once, no date prints empty text, and the day of month is padded to two digits.
		assertEquals("December 24", closure("2026-12-24").getFormattedDate());
		assertEquals("December 24 - January 02", closure("2026-12-24", "2026-12-30", "2027-01-02").getFormattedDate());
		assertEquals("July 04", closure("2026-07-04", "2026-07-04").getFormattedDate());
		assertEquals("", closure().getFormattedDate());
	}

	@Test
	public void bibHandlerReadsListsSeriesTopDescriptionAndUrls() throws Exception {
		Bib bib = parse(new BCBibHandler(), "<Bib><Title>T</Title><Authors><String>A1</String><String>A2</String></Authors>"
				+ "<Format>AB</Format><LastPublicationDate>2019</LastPublicationDate><Description>Top</Description>"
				+ "<Series><Series><Name>Quill Cycle</Name></Series></Series><ISBNs><String>111</String><String>222</String></ISBNs>"
				+ "<ElectronicResources><ElectronicResource><Type>RELATED_RESOURCE</Type><Url>related</Url></ElectronicResource>"
				+ "<ElectronicResource><Type>ELECTRONIC_RESOURCE</Type><Url>download</Url><Description>Nested</Description>"
				+ "</ElectronicResource><ElectronicResource><Type>COVER_IMAGE</Type><Url>cover</Url></ElectronicResource>"
				+ "</ElectronicResources></Bib>");
		// Authors and ISBNs come from repeated String children, and series names from the Name
		// inside each nested Series.
		assertEquals(List.of("A1", "A2"), bib.getAuthors());
		assertEquals(List.of("111", "222"), bib.getIsbns());
		assertEquals(List.of("Quill Cycle"), bib.getSeries());
		assertEquals("Top", bib.getDescription());
		assertSame(Format.AUDIO_BOOK, bib.getFormat());
		assertEquals(2019, bib.getYear());
		// With both a related resource and an electronic resource, the related one's Url becomes
		// the download link, and a Description nested in a resource leaves the top-level
		// Description intact.
		assertEquals("related", bib.getDownloadUrl());
		assertEquals("cover", bib.getImageUrl());
		Bib ebook = parse(new BCBibHandler(), "<Bib><ElectronicResources><ElectronicResource><Type>ELECTRONIC_RESOURCE</Type>"
				+ "<Url>download</Url></ElectronicResource></ElectronicResources></Bib>");
		// With only an electronic resource it supplies the download link, and with no COVER_IMAGE
		// the image URL is null.
		assertEquals("download", ebook.getDownloadUrl());
		assertNull(ebook.getImageUrl());
	}

	@Test
	public void userContentHandlerReadsUserAdvisoryVideoAndQuotation() throws Exception {
		BCUserContent comment = parse(new BCUserContentHandler(),
				"<UserTextContent><Comment>Good</Comment><Rating>8</Rating><User><Name>alice</Name></User></UserTextContent>");
		// The comment text also serves as the summary, and the user name comes from the nested
		// User element.
		assertEquals(List.of("Good", "Good", "alice"), List.of(comment.getComment(), comment.getSummary(), comment.getUser().getName()));
		assertEquals(8, comment.getRating());
		BCUserContent advisory = parse(new BCUserContentHandler(), "<UserContAdvisory><ContentAdvisory>Drugs &amp; alcohol"
				+ "</ContentAdvisory><User><Name>bob</Name></User></UserContAdvisory>");
		assertEquals(1, advisory.getContentAdvisories().size());
		// The &amp; entity arrives decoded, and one ContentAdvisory element yields exactly one
		// advisory.
		assertEquals("Drugs & alcohol", advisory.getContentAdvisories().get(0).getText());
		assertEquals("bob", advisory.getUser().getName());
		BCUserContent nested = parse(new BCUserContentHandler(), "<UserContAdvisory><ContentAdvisory><Type>Violence</Type>"
				+ "<Level>Mild</Level></ContentAdvisory><User><Id>7</Id><Name>erin</Name></User></UserContAdvisory>");
		// A ContentAdvisory holding child elements instead of text still counts once, and an Id
		// beside Name leaves the user name intact.
		assertEquals(1, nested.getContentAdvisories().size());
		assertEquals("erin", nested.getUser().getName());
		BCUserContent video = parse(new BCUserContentHandler(),
				"<UserVideoContent><Url>https://v.example/1</Url><User><Name>carol</Name></User></UserVideoContent>");
		assertEquals("https://v.example/1", video.getVideoContent().getUrl());
		assertEquals("carol", video.getUser().getName());
		BCUserContent quote = parse(new BCUserContentHandler(),
				"<UserQuote><Quotation>Every light</Quotation><User><Name>dan</Name></User></UserQuote>");
		assertEquals(List.of("Every light"), quote.getQuotations());
		assertEquals("dan", quote.getUser().getName());
	}
}
