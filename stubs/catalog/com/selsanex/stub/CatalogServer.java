/*
Stand-in for the library's catalog API server: no real one can be had here, so this small HTTP
server on a free port of 127.0.0.1 answers every URL that BCApi and SessionManager build, from its
own seed data and from what earlier calls changed (sessions, renewals, holds, shelves, ratings).
Tests call CatalogServer.start(); it sets the system property selsanex.baseUrl to its base URL.
The XML form of the answers, written down once, here:

The answers' XML (the form BCApi's handlers read). No XML declaration, no namespaces, no
whitespace between elements; dates are yyyy-MM-dd; booleans true/false. {api} = {base}/api.
A LoggedInAccount call with an unknown session id answers E(SESSION_TIMED_OUT).

E(code)  = <Exception><Message>code</Message></Exception>
OK       = <Success>true</Success>                 (any answer without Exception is a success)

Bib fields (children of each bib-like item; BcId is read by the list handlers, the rest by BCBibHandler):
  <BcId>b1</BcId><Title>..</Title><SubTitle>..</SubTitle><Authors><String>..</String>..</Authors>
  <Format>BK</Format><LastPublicationDate>2019</LastPublicationDate><Description>..</Description>
  <Pages>320</Pages><ISBNs><String>..</String></ISBNs>
  <ElectronicResources><ElectronicResource><Type>COVER_IMAGE</Type><Url>{base}/covers/b1/100/150.png</Url></ElectronicResource></ElectronicResources>
  (only bibs that have a cover carry ElectronicResources; an eBook also has one with Type ELECTRONIC_RESOURCE
   and its download Url)

Lists: <Root><TotalPages>n</TotalPages>item item ...</Root>; page numbers start at 0;
  /SetPageSize/{n}/SetPage/{p} pages the list, without it the whole list is one page.
  TotalPages = ceil(count / pageSize), 0 for an empty list.

Library and settings
  GET {api}/Library/{lib}                         <Library><Id>nbpl</Id><Name>..</Name></Library>  (unknown lib: E(ILS_NOT_AVAILABLE))
  GET {api}/library/{lib}/settings                <Settings><AnalyticsTrackingId>..</AnalyticsTrackingId></Settings>
  GET {api}/clientinfo/{version}/ANDROID          <ClientInfo><LatestVersion>2.0</LatestVersion><UpgradeRequired>true|false</UpgradeRequired></ClientInfo>
                                                  (UpgradeRequired: version older than the minimum the stand-in supports)
  GET {api}/Library/{lib}/ForgotPassword/{user}   known user with email: the Library answer; no email: E(EMAIL_REQUIRED_FOR_PASSWORD_RESET);
                                                  unknown: E(INVALID_FORGOT_PASSWORD)
Images, ratings, status
  GET {api}/ContentService/DefaultImageUrl/{bib}                 <DefaultImageUrl>{base}/covers/{bib}/100/150.png</DefaultImageUrl>
  GET {api}/Library/{lib}/ContentService/ImageUrl/{bib}/{w}/{h}  <ImageUrl>{base}/covers/{bib}/{w}/{h}.png</ImageUrl>
  GET {base}/covers/{bib}/{w}/{h}.png    a PNG of w x h in the bib's colour; 1 x 1 when the bib has no cover
  GET {api}/ugc/getAverageRating/{bib}   <AverageRating>7.5</AverageRating>  (mean of all patrons' ratings, 0-10 scale; 0 when none)
  GET {api}/Library/{lib}/RollupStatus/{bib}  <RollupStatus>AVAILABLE|ON_ORDER|UNAVAILABLE</RollupStatus> from its copies
                                          (any copy AVAILABLE: AVAILABLE; else any ON_ORDER: ON_ORDER; else UNAVAILABLE)
Catalog (bib lists: root <SearchResults>, items <Bib>)
  GET {api}/Library/{lib}/SearchCatalog/KEYWORD/{kw}[page][/ApplyFilter/{field}/{value}]...
        kw matches (case-insensitive) title, subtitle or an author; fields: Bib.FORMAT (format code),
        Bib.ON_ORDER (true/false), others ignored
  GET {api}/Library/{lib}/SearchCatalog/BL/{query}[page][filters]   query "fc:(EBOOK OR AB)": bibs of those formats
  GET {api}/Library/{lib}/RecentlyAddedBibsWithFilters/{fmt}/ApplyFilter/Bib.ON_ORDER/{bool}[page][filters]
        newest added first; fmt ANY = all formats; bool false leaves out bibs on order
  GET {api}/UGCActivity/RecentlyReviewedBibs/{lib}/{fmt}[page]   bibs with user content, most recent review first
  GET {api}/ExploreService/BestSellerType/{type}/BestSellers[page]   type 5925 (USA): the best-seller bibs; other types: empty
  GET {api}/Library/{lib}/currentItems/{bib}
        <Items><Item><Branch>Main</Branch><CallNumber>..</CallNumber><Status>AVAILABLE</Status></Item>...</Items>
User content (root <UserContents>, lists)
  GET {api}/ugc/usercontents/{bib}[page]                       every kind
  GET {api}/ugc/getPaginatedContents/{bib}/{KIND}[page]        one kind:
    COMMENT          <UserTextContent><Comment>..</Comment><Rating>8</Rating><User><Name>..</Name></User></UserTextContent>
    SUMMARY          <UserTextContent><Summary>..</Summary><User><Name>..</Name></User></UserTextContent>
    QUOTATION        <UserQuote><Quotation>..</Quotation><User><Name>..</Name></User></UserQuote>
    AGE_SUITABILITY  <UserContent><AllAges>false</AllAges><MinAge>8</MinAge><MaxAge>12</MaxAge><User><Name>..</Name></User></UserContent>
    CONTENT_ADVISORY <UserContAdvisory><ContentAdvisory>Violence</ContentAdvisory><User><Name>..</Name></User></UserContAdvisory>
    VIDEO            <UserVideoContent><Url>..</Url><User><Name>..</Name></User></UserVideoContent>
  (User holds only Name; a ContentAdvisory carries its text and no child element)
Branches
  GET {api}/Library/{lib}/Branches   <Branches><Branch><Id>1</Id><Name>Main</Name></Branch>...</Branches>
  GET {base}/branches  (the feed of R.string.branches_url)
     <Branches><Branch><Id>1</Id><Name>Main</Name><HolidayClosure><Name>Winter Break</Name><Date>2026-12-24</Date><Date>2026-12-26</Date></HolidayClosure>...</Branch>...</Branches>
Sign-in and session
  GET {api}/Library/{lib}/logIn/{user}/{pin}   <LogIn><SessionId>uuid</SessionId><Name>..</Name></LogIn>, or E(INVALID_USERNAME_OR_PASSWORD)
  GET {api}/LoggedInAccount/{s}/SessionId      <SessionId>{s}</SessionId> for a live session (exactly that: SessionManager checks the text)
Account
  GET {api}/LoggedInAccount/{s}/CheckedOutCount/{OVERDUE|COMING_DUE}   <CheckedOutCount>n</CheckedOutCount>
  GET {api}/LoggedInAccount/{s}/FinesTotalAmount                       <FinesTotalAmount>4.50</FinesTotalAmount>
  GET {api}/LoggedInAccount/{s}/CheckedOutItems[page]
        <CheckedOutItems><TotalPages>1</TotalPages><CheckedOutItem><ItemId>i1</ItemId>{bib fields}<DueDate>2026-12-20</DueDate>
        <Status>OVERDUE|COMING_DUE</Status></CheckedOutItem>...</CheckedOutItems>   (OVERDUE when due before today;
        items in the order they were checked out)
  GET {api}/LoggedInAccount/{s}/CheckedOutItems/ById/{item}/renew      OK (due date moves 14 days on from the later of
        today and the due date), or after 2 renewals E(Maximum number of renewals has been exceeded.  Please contact your branch for further assistance.)
  GET {api}/LoggedInAccount/{s}/ReturnedItems[page]
        <ReturnedItems><TotalPages/>..<ReturnedItem>{bib fields}<ReturnDate>2026-12-01</ReturnDate></ReturnedItem>...</ReturnedItems>
  GET {api}/LoggedInAccount/{s}/Fines[page]
        <Fines><TotalPages/>..<Fine>{bib fields}<Amount>1.50</Amount><Reason>Overdue</Reason></Fine>...</Fines>
  GET {api}/LoggedInAccount/{s}/Barcode                                <Barcode>..</Barcode>
  GET {api}/LoggedInAccount/{s}/User/Settings/RetrieveRecentlyReturned <RetrieveRecentlyReturned>true|false</RetrieveRecentlyReturned>
Holds (a hold is known by its bib's id)
  GET {api}/LoggedInAccount/{s}/Holds/{true|false}[page]    true: the holds not suspended, false: the suspended ones
        <Holds><TotalPages>1</TotalPages><Hold>{bib fields}<Status>READY_FOR_PICKUP|READY_SOON|NOT_YET_AVAILABLE|IN_TRANSIT</Status></Hold>...</Holds>
  GET {api}/LoggedInAccount/{s}/Hold/{bib}                  <Hold><BcId>{bib}</BcId></Hold> when held, else <Hold></Hold>
  GET {api}/LoggedInAccount/{s}/placeHold/{bib}/{branchId}  OK (new hold NOT_YET_AVAILABLE); held already: E(HOLD_ALREADY_EXISTS);
                                                            unknown bib: E(ILS_BIB_DELETED)
  GET {api}/LoggedInAccount/{s}/Holds/{active}/ById/{bib}/cancel                  OK, or E(HOLD_IS_READY_FOR_PICKUP) for a hold ready for pickup
  GET {api}/LoggedInAccount/{s}/Holds/{active}/ById/{bib}/suspend/{start}/{end}   OK; end before start or unparsable: E(INVALID_SUSPEND_DATE);
                                                                                  ready for pickup: E(HOLD_IS_READY_FOR_PICKUP)
  GET {api}/LoggedInAccount/{s}/Holds/{active}/ById/{bib}/activate                OK
  (no such hold: E(TASK_ERROR))
Shelves and ratings (shelf = UserContentStatus name: FOR_LATER, IN_PROGRESS, COMPLETED)
  GET {api}/LoggedInAccount/{s}/User/Collection/ApplyFilter/UserContent.BIB_STATUS/{shelf}[page][filters]
        <ShelfItems><TotalPages>1</TotalPages><ShelfItem>{bib fields}<BibStatusCode>FOR_LATER</BibStatusCode><IsPrivate>false</IsPrivate></ShelfItem>...</ShelfItems>
  GET {api}/LoggedInAccount/{s}/User/addNewContentWithStatus/{bib}/{shelf}      OK
  GET {api}/LoggedInAccount/{s}/User/UserContent/{bib}/setBibStatusCode/{shelf} OK
  GET {api}/LoggedInAccount/{s}/User/RemoveUserContent/{bib}/                   OK
  GET {api}/LoggedInAccount/{s}/User/UserContent/{bib}/setIsPrivate/{bool}      OK
  GET {api}/LoggedInAccount/{s}/User/UserContent/{bib}/BibStatusCode            <BibStatusCode>{shelf}</BibStatusCode>, or <BibStatusCode></BibStatusCode>
  GET {api}/LoggedInAccount/{s}/User/AddNewContent/{bib}/SetRating/{0-10}       OK; outside 0-10: E(TASK_ERROR)
  GET {api}/LoggedInAccount/{s}/User/UserContent/{bib}                          <UserContent><Rating>8</Rating></UserContent> (no rating: no Rating element)
(shelf or bib unknown: E(TASK_ERROR))
*/
package com.selsanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CatalogServer {

	private static final String LIBRARY_ID = "nbpl", LIBRARY_NAME = "North Bank Public Library", MIN_VERSION = "1.0",
			LATEST_VERSION = "2.0", BESTSELLERS_USA = "5925", OK = "<Success>true</Success>", TASK_ERROR = "TASK_ERROR",
			READY = "READY_FOR_PICKUP", WAITING = "NOT_YET_AVAILABLE",
			RENEW_LIMIT = "Maximum number of renewals has been exceeded.  Please contact your branch for further assistance.";
	private static final int MAX_RENEWALS = 2, RENEW_DAYS = 14;
	private static final List<String> SHELVES = List.of("FOR_LATER", "IN_PROGRESS", "COMPLETED"),
			BESTSELLERS = List.of("b7", "b1", "b2", "b5");

	// id, name, holiday closure, its first day (days from today), number of days closed
	private static final String[][] BRANCHES = { { "1", "Main", "Winter Break", "20", "3" },
			{ "2", "East", "Staff Training Day", "9", "1" } };

	// id | format | title | subtitle | authors (;) | year | pages | ISBN | cover colour (-: no cover) | days since added |
	// description | copies (branch:call number:status,...)
	private static final String[] BIB_DATA = {
			"b1|BK|River of Stars|A Novel|Mara Quill|2019|320|9781000000011|2E6B8F|2|Two strangers trade letters all summer."
					+ "|Main:FIC QUILL:AVAILABLE,East:FIC QUILL:CHECKED_OUT",
			"b2|DVD|Night Harbor||Tom Ferro;Ada Lin|2021|0||8F2E3A|9|A harbour police drama."
					+ "|Main:DVD NIGHT:CHECKED_OUT,East:DVD NIGHT:IN_TRANSIT",
			"b3|EBOOK|Gardens of Glass|Stories|Mara Quill|2022|210|9781000000028|3A8F4E|5|Stories set in glasshouses."
					+ "|Main:EBOOK QUILL:AVAILABLE",
			"b4|AB|The Quiet Engine||Ines Navarro|2025|0|9781000000035|-|1|A silent locomotive is restored."
					+ "|Main:AB NAVARRO:ON_ORDER,East:AB NAVARRO:ON_ORDER",
			"b5|CD|Songs for Rain||The Tidewater Band|2018|0||C9A227|30|Songs recorded live.|East:CD TIDEWATER:AVAILABLE",
			"b6|MAG|Harbor & Hill Quarterly|Spring issue|Harbor & Hill Press|2025|64||-|14|Walks, boats and local history."
					+ "|Main:MAG HARBOR:LIBRARY_USE_ONLY",
			"b7|BK|The Cartographer's Apprentice||Jonah Vell|2020|412|9781000000042|5B3A8F|60|An island keeps changing shape."
					+ "|Main:FIC VELL:CHECKED_OUT,East:FIC VELL:AVAILABLE",
			"b8|LPRINT|River of Stars|Large print edition|Mara Quill|2020|480|9781000000059|6B8F2E|45|Two strangers trade"
					+ " letters all summer.|East:LP QUILL:CHECKED_OUT" };

	// bib, kind, user name, text (AGE_SUITABILITY: min-max), days ago
	private static final String[][] CONTENTS = { { "b1", "COMMENT", "alice", "Quiet and hard to put down.", "1" },
			{ "b1", "COMMENT", "booklover", "The letters carry the book.", "4" },
			{ "b1", "SUMMARY", "alice", "Two strangers write to each other.", "6" },
			{ "b1", "QUOTATION", "booklover", "Every light is a promise.", "6" },
			{ "b7", "COMMENT", "booklover", "A map to get lost in <in a good way> & more.", "2" },
			{ "b2", "AGE_SUITABILITY", "alice", "13-17", "3" }, { "b2", "CONTENT_ADVISORY", "booklover", "Violence", "3" },
			{ "b5", "VIDEO", "alice", "https://video.example/watch/songs-for-rain", "10" } };

	private static final Map<String, Bib> BIBS = new LinkedHashMap<>();

	static {
		for (String line : BIB_DATA) {
			Bib b = new Bib(line.split("\\|", -1));
			BIBS.put(b.id, b);
		}
	}

	private static CatalogServer running;

	private final HttpServer server;
	private final String base;
	private final Map<String, String> sessions = new HashMap<>(); // session id -> user name
	private Map<String, Patron> patrons;
	private Map<String, Map<String, Integer>> ratings; // bib id -> user name -> rating 0-10

	private CatalogServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		reset();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server once per class loader, or returns the running one; sets selsanex.baseUrl to its address. */
	public static synchronized CatalogServer start() {
		if (running == null) {
			System.setProperty("java.awt.headless", "true");
			try {
				running = new CatalogServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		System.setProperty("selsanex.baseUrl", running.base);
		return running;
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		synchronized (CatalogServer.class) {
			server.stop(0);
			if (running == this) {
				running = null;
				System.clearProperty("selsanex.baseUrl");
			}
		}
	}

	/** Back to the seed data. Session ids stay valid and see their patron's fresh data. */
	public synchronized void reset() {
		ratings = new HashMap<>();
		rate("b1", "alice", 8);
		rate("b1", "booklover", 7);
		rate("b7", "booklover", 9);
		rate("b2", "alice", 6);
		rate("b2", "reader", 8);
		LocalDate today = LocalDate.now();
		Patron p = new Patron("reader", "1234", "Rita Reader", "21234000567890", "reader@example.org", true);
		p.loans.addAll(List.of(new Loan("i1", bib("b5"), today.minusDays(5), 0), new Loan("i2", bib("b3"), today.minusDays(2), 0),
				new Loan("i3", bib("b1"), today.plusDays(3), 0), new Loan("i4", bib("b7"), today.plusDays(3), 0),
				new Loan("i5", bib("b2"), today.plusDays(10), 0)));
		p.holds.addAll(List.of(new Hold(bib("b8"), READY, false), new Hold(bib("b6"), "READY_SOON", false),
				new Hold(bib("b4"), WAITING, false), new Hold(bib("b2"), "IN_TRANSIT", false),
				new Hold(bib("b1"), WAITING, true), new Hold(bib("b7"), WAITING, true)));
		p.returns.addAll(List.of(new Returned(bib("b6"), today.minusDays(12)), new Returned(bib("b3"), today.minusDays(25)),
				new Returned(bib("b8"), today.minusDays(40))));
		p.fines.addAll(List.of(new Fine(bib("b5"), 1.5, "Overdue"), new Fine(bib("b6"), 3.0, "Damaged item")));
		p.shelf.put("b4", new Shelved(bib("b4"), "FOR_LATER", false));
		p.shelf.put("b8", new Shelved(bib("b8"), "FOR_LATER", true));
		p.shelf.put("b1", new Shelved(bib("b1"), "COMPLETED", false));
		patrons = new HashMap<>(Map.of(p.user, p, "newreader",
				new Patron("newreader", "5678", "Nick Newreader", "21234000999999", null, false)));
	}

	// ---- dispatch ----

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String xml;
		synchronized (this) {
			try {
				List<String> seg = new ArrayList<>();
				for (String part : exchange.getRequestURI().getRawPath().substring(1).split("/")) {
					seg.add(URLDecoder.decode(part, UTF_8));
				}
				if (seg.size() == 4 && seg.get(0).equals("covers") && seg.get(3).endsWith(".png")) {
					send(exchange, 200, "image/png", cover(seg.get(1), num(seg.get(2)), num(seg.get(3).replace(".png", ""))));
					return;
				}
				xml = seg.equals(List.of("branches")) ? branches(true)
						: seg.size() > 1 && seg.get(0).equals("api") ? api(new Req(seg.subList(1, seg.size()))) : null;
				if (xml == null) {
					status = 404;
					xml = error(TASK_ERROR);
				}
			} catch (Fail f) {
				xml = error(f.getMessage());
			} catch (RuntimeException e) {
				status = 500;
				xml = error(TASK_ERROR);
			}
		}
		send(exchange, status, "application/xml; charset=utf-8", xml.getBytes(UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String api(Req r) {
		if (r.at(0).equals("LoggedInAccount")) return account(r);
		if (r.is("Library/*")) return library(r.at(1));
		if (r.is("library/*/settings")) return tag("Settings", el("AnalyticsTrackingId", "UA-00000000-1"));
		if (r.is("clientinfo/*/ANDROID")) return tag("ClientInfo", el("LatestVersion", LATEST_VERSION)
				+ el("UpgradeRequired", "" + (compareVersions(r.at(1), MIN_VERSION) < 0)));
		if (r.is("ContentService/DefaultImageUrl/*")) return el("DefaultImageUrl", coverUrl(r.at(2), 100, 150));
		if (r.is("Library/*/ContentService/ImageUrl/*/*/*")) return el("ImageUrl", coverUrl(r.at(4), num(r.at(5)), num(r.at(6))));
		if (r.is("ugc/getAverageRating/*")) return el("AverageRating", averageRating(r.at(2)));
		if (r.is("Library/*/RollupStatus/*")) return el("RollupStatus", rollup(copies(r.at(3))));
		if (r.is("Library/*/Branches")) return branches(false);
		if (r.is("Library/*/ForgotPassword/*")) {
			Patron p = patrons.get(r.at(3));
			need(p != null, "INVALID_FORGOT_PASSWORD");
			need(p.email != null, "EMAIL_REQUIRED_FOR_PASSWORD_RESET");
			return library(r.at(1));
		}
		if (r.is("Library/*/logIn/*/*")) {
			Patron p = patrons.get(r.at(3));
			need(p != null && p.pin.equals(r.at(4)), "INVALID_USERNAME_OR_PASSWORD");
			String sessionId = UUID.randomUUID().toString();
			sessions.put(sessionId, p.user);
			return tag("LogIn", el("SessionId", sessionId) + el("Name", p.name));
		}
		if (r.is("Library/*/SearchCatalog/KEYWORD/*") || r.is("Library/*/SearchCatalog/BL/*")) {
			// BL with "fc:(EBOOK OR AB)" asks for those formats; any other query is read as a keyword
			Matcher m = Pattern.compile("fc:\\((.*)\\)").matcher(r.at(4));
			List<String> formats = r.at(3).equals("BL") && m.find() ? List.of(m.group(1).trim().split("\\s+OR\\s+")) : null;
			String kw = r.at(4).trim().toLowerCase(Locale.ROOT);
			return bibList(r, BIBS.values().stream().filter(b -> formats != null ? formats.contains(b.format)
					: (b.title + "\n" + b.subTitle + "\n" + b.authors).toLowerCase(Locale.ROOT).contains(kw)).toList(), "ANY");
		}
		if (r.is("Library/*/RecentlyAddedBibsWithFilters/*")) {
			List<Bib> found = new ArrayList<>(BIBS.values());
			found.sort(Comparator.comparingInt(b -> b.addedDaysAgo));
			return bibList(r, found, r.at(3));
		}
		if (r.is("UGCActivity/RecentlyReviewedBibs/*/*")) return bibList(r, Arrays.stream(CONTENTS)
				.sorted(Comparator.comparingInt(c -> num(c[4]))).map(c -> bib(c[0])).distinct().toList(), r.at(3));
		if (r.is("ExploreService/BestSellerType/*/BestSellers")) return bibList(r,
				BESTSELLERS.stream().filter(id -> BESTSELLERS_USA.equals(r.at(2))).map(CatalogServer::bib).toList(), "ANY");
		if (r.is("Library/*/currentItems/*")) {
			StringBuilder sb = new StringBuilder();
			for (String[] c : copies(r.at(3))) {
				sb.append(tag("Item", el("Branch", c[0]) + el("CallNumber", c[1]) + el("Status", c[2])));
			}
			return tag("Items", sb.toString());
		}
		if (r.is("ugc/usercontents/*") || r.is("ugc/getPaginatedContents/*/*")) return list(r, "UserContents", Arrays.stream(
				CONTENTS).filter(c -> c[0].equals(r.at(2)) && (r.size() == 3 || c[1].equals(r.at(3)))).toList(), this::contentXml);
		return null;
	}

	/** LoggedInAccount/{session}/...: the patron's account, holds, shelves and ratings. */
	private String account(Req r) {
		String sessionId = r.at(1);
		Patron p = patrons.get(sessions.getOrDefault(sessionId, ""));
		need(p != null, "SESSION_TIMED_OUT");
		LocalDate today = LocalDate.now();
		r.offset = 2;
		if (r.is("SessionId")) return el("SessionId", sessionId);
		if (r.is("Barcode")) return el("Barcode", p.barcode);
		if (r.is("User/Settings/RetrieveRecentlyReturned")) return el("RetrieveRecentlyReturned", "" + p.keepReturns);
		if (r.is("CheckedOutItems")) return list(r, "CheckedOutItems", p.loans, l -> tag("CheckedOutItem",
				el("ItemId", l.itemId) + bibXml(l.bib) + el("DueDate", "" + l.due) + el("Status", l.status(today))));
		if (r.is("ReturnedItems")) return list(r, "ReturnedItems", p.keepReturns ? p.returns : new ArrayList<Returned>(),
				x -> tag("ReturnedItem", bibXml(x.bib) + el("ReturnDate", "" + x.date)));
		if (r.is("Fines")) return list(r, "Fines", p.fines,
				f -> tag("Fine", bibXml(f.bib) + el("Amount", money(f.amount)) + el("Reason", f.reason)));
		if (r.is("Hold/*")) return tag("Hold", p.hold(r.at(1)) == null ? "" : el("BcId", r.at(1)));
		if (r.is("Holds/*/ById/*/*") || r.is("Holds/*/ById/*/suspend/*/*")) return changeHold(p, r);
		if (r.at(0).equals("User") && r.size() > 2) return userContent(p, r);
		if (r.is("FinesTotalAmount")) return el("FinesTotalAmount", money(p.fines.stream().mapToDouble(Fine::amount).sum()));
		if (r.is("CheckedOutCount/*")) {
			need(r.at(1).equals("OVERDUE") || r.at(1).equals("COMING_DUE"), TASK_ERROR);
			return el("CheckedOutCount", "" + p.loans.stream().filter(l -> l.status(today).equals(r.at(1))).count());
		}
		if (r.is("CheckedOutItems/ById/*/renew")) {
			for (int i = 0; i < p.loans.size(); i++) {
				Loan l = p.loans.get(i);
				if (l.itemId.equals(r.at(2))) {
					need(l.renewals < MAX_RENEWALS, RENEW_LIMIT);
					p.loans.set(i, new Loan(l.itemId, l.bib, (l.due.isAfter(today) ? l.due : today).plusDays(RENEW_DAYS),
							l.renewals + 1));
					return OK;
				}
			}
			throw new Fail(TASK_ERROR);
		}
		if (r.is("Holds/*")) return list(r, "Holds", p.holds.stream().filter(h -> h.suspended != r.at(1).equals("true")).toList(),
				h -> tag("Hold", bibXml(h.bib) + el("Status", h.status)));
		if (r.is("placeHold/*/*")) {
			need(BIBS.containsKey(r.at(1)), "ILS_BIB_DELETED");
			need(p.hold(r.at(1)) == null, "HOLD_ALREADY_EXISTS");
			p.holds.add(new Hold(bib(r.at(1)), WAITING, false));
			return OK;
		}
		if (r.is("User/Collection")) {
			String shelf = r.filter("UserContent.BIB_STATUS");
			need(SHELVES.contains(shelf), TASK_ERROR);
			return list(r, "ShelfItems", p.shelf.values().stream().filter(s -> s.status.equals(shelf) && passes(s.bib, r)).toList(),
					s -> tag("ShelfItem", bibXml(s.bib) + el("BibStatusCode", s.status) + el("IsPrivate", "" + s.isPrivate)));
		}
		return null;
	}

	/** Holds/{active}/ById/{bib}/cancel, /activate or /suspend/{start}/{end}. */
	private String changeHold(Patron p, Req r) {
		Hold h = p.hold(r.at(3));
		need(h != null, TASK_ERROR);
		if (r.is("Holds/*/ById/*/activate")) {
			p.holds.set(p.holds.indexOf(h), new Hold(h.bib, h.status, false));
			return OK;
		}
		if (!r.is("Holds/*/ById/*/cancel") && !r.is("Holds/*/ById/*/suspend/*/*")) return null;
		need(!h.status.equals(READY), "HOLD_IS_READY_FOR_PICKUP");
		if (r.at(4).equals("cancel")) {
			p.holds.remove(h);
		} else {
			LocalDate start = date(r.at(5)), end = date(r.at(6));
			need(start != null && end != null && !end.isBefore(start), "INVALID_SUSPEND_DATE");
			p.holds.set(p.holds.indexOf(h), new Hold(h.bib, h.status, true));
		}
		return OK;
	}

	/** Shelves and ratings: User/{action}/{bib}/... */
	private String userContent(Patron p, Req r) {
		Bib b = bib(r.at(2));
		need(b != null, TASK_ERROR);
		Shelved s = p.shelf.get(b.id);
		if (r.is("User/UserContent/*/BibStatusCode")) return el("BibStatusCode", s == null ? "" : s.status);
		if (r.is("User/UserContent/*")) {
			Integer rating = ratingsOf(b.id).get(p.user);
			return tag("UserContent", rating == null ? "" : el("Rating", "" + rating));
		}
		if (r.is("User/addNewContentWithStatus/*/*") || r.is("User/UserContent/*/setBibStatusCode/*")) {
			String shelf = r.at(r.size() - 1);
			need(SHELVES.contains(shelf), TASK_ERROR);
			p.shelf.put(b.id, new Shelved(b, shelf, s != null && s.isPrivate));
		} else if (r.is("User/UserContent/*/setIsPrivate/*")) {
			need(s != null, TASK_ERROR);
			p.shelf.put(b.id, new Shelved(b, s.status, r.at(4).equals("true")));
		} else if (r.is("User/AddNewContent/*/SetRating/*")) {
			int rating = num(r.at(4));
			need(rating >= 0 && rating <= 10, TASK_ERROR);
			rate(b.id, p.user, rating);
		} else if (r.is("User/RemoveUserContent/*")) {
			p.shelf.remove(b.id);
		} else {
			return null;
		}
		return OK;
	}

	// ---- the XML of the data ----

	private String library(String lib) {
		need(LIBRARY_ID.equals(lib), "ILS_NOT_AVAILABLE");
		return tag("Library", el("Id", LIBRARY_ID) + el("Name", LIBRARY_NAME));
	}

	private String bibXml(Bib b) {
		StringBuilder sb = new StringBuilder(el("BcId", b.id) + el("Title", b.title));
		sb.append(b.subTitle.isEmpty() ? "" : el("SubTitle", b.subTitle)).append("<Authors>");
		for (String a : b.authors) {
			sb.append(el("String", a));
		}
		sb.append("</Authors>" + el("Format", b.format) + el("LastPublicationDate", b.year) + el("Description", b.description));
		sb.append(b.pages.equals("0") ? "" : el("Pages", b.pages));
		sb.append(b.isbn.isEmpty() ? "" : tag("ISBNs", el("String", b.isbn)));
		if (b.colour >= 0) {
			String download = b.format.equals("EBOOK") ? resource("ELECTRONIC_RESOURCE", base + "/downloads/" + b.id + ".epub") : "";
			sb.append(tag("ElectronicResources", resource("COVER_IMAGE", coverUrl(b.id, 100, 150)) + download));
		}
		return sb.toString();
	}

	private static String resource(String type, String url) {
		return tag("ElectronicResource", el("Type", type) + el("Url", url));
	}

	private String contentXml(String[] c) {
		String kind = c[1], text = c[3], user = tag("User", el("Name", c[2]));
		Integer rating = ratingsOf(c[0]).get(c[2]);
		String[] ages = text.split("-");
		switch (kind) {
		case "COMMENT":
			return tag("UserTextContent", el("Comment", text) + (rating == null ? "" : el("Rating", "" + rating)) + user);
		case "SUMMARY":
			return tag("UserTextContent", el("Summary", text) + user);
		case "QUOTATION":
			return tag("UserQuote", el("Quotation", text) + user);
		case "AGE_SUITABILITY":
			return tag("UserContent", el("AllAges", "" + ages[0].equals("0")) + el("MinAge", ages[0]) + el("MaxAge", ages[1]) + user);
		case "CONTENT_ADVISORY":
			return tag("UserContAdvisory", el("ContentAdvisory", text) + user);
		default:
			return tag("UserVideoContent", el("Url", text) + user);
		}
	}

	private static String branches(boolean withClosures) {
		StringBuilder sb = new StringBuilder();
		for (String[] b : BRANCHES) {
			String closure = "";
			for (int i = 0; withClosures && i < num(b[4]); i++) {
				closure += el("Date", "" + LocalDate.now().plusDays(num(b[3]) + i));
			}
			sb.append(tag("Branch", el("Id", b[0]) + el("Name", b[1])
					+ (withClosures ? tag("HolidayClosure", el("Name", b[2]) + closure) : "")));
		}
		return tag("Branches", sb.toString());
	}

	/** One page of a list: root, TotalPages, the items of the page. Without paging the whole list is one page. */
	private static <T> String list(Req r, String root, List<T> all, Function<T, String> item) {
		int size = r.pageSize > 0 ? r.pageSize : Math.max(1, all.size());
		int from = (int) Math.min((long) Math.max(r.page, 0) * size, all.size());
		StringBuilder sb = new StringBuilder(el("TotalPages", "" + (all.size() + size - 1) / size));
		for (T t : all.subList(from, Math.min(from + size, all.size()))) {
			sb.append(item.apply(t));
		}
		return tag(root, sb.toString());
	}

	/** Bibs of the format (ANY: all) that pass the request's filters, as a page of SearchResults. */
	private String bibList(Req r, List<Bib> bibs, String format) {
		return list(r, "SearchResults", bibs.stream().filter(b -> (format.equals("ANY") || format.equals(b.format)) && passes(b, r))
				.toList(), b -> tag("Bib", bibXml(b)));
	}

	/** Bib.FORMAT values are alternatives; Bib.ON_ORDER false leaves out bibs on order; other fields are ignored. */
	private static boolean passes(Bib b, Req r) {
		Set<String> formats = new HashSet<>();
		for (String[] f : r.filters) {
			if (f[0].equals("Bib.FORMAT")) {
				formats.add(f[1]);
			} else if (f[0].equals("Bib.ON_ORDER") && f[1].equals("false") && rollup(b.copies).equals("ON_ORDER")) {
				return false;
			}
		}
		return formats.isEmpty() || formats.contains(b.format);
	}

	/** AVAILABLE when a copy is; else ON_ORDER when a copy is; else UNAVAILABLE. */
	private static String rollup(List<String[]> copies) {
		String status = "UNAVAILABLE";
		for (String[] c : copies) {
			if (c[2].equals("AVAILABLE")) return c[2];
			if (c[2].equals("ON_ORDER")) status = c[2];
		}
		return status;
	}

	private static List<String[]> copies(String bibId) {
		return BIBS.containsKey(bibId) ? bib(bibId).copies : new ArrayList<>();
	}

	// ---- ratings and covers ----

	private Map<String, Integer> ratingsOf(String bibId) {
		return ratings.getOrDefault(bibId, new HashMap<>());
	}

	private void rate(String bibId, String user, int rating) {
		ratings.computeIfAbsent(bibId, k -> new HashMap<>()).put(user, rating);
	}

	private String averageRating(String bibId) {
		String mean = "" + Math.round(ratingsOf(bibId).values().stream().mapToInt(i -> i).average().orElse(0) * 10) / 10.0;
		return mean.endsWith(".0") ? mean.substring(0, mean.length() - 2) : mean;
	}

	private String coverUrl(String bibId, int width, int height) {
		return base + "/covers/" + bibId + "/" + width + "/" + height + ".png";
	}

	/** A PNG of width x height in the bib's colour; 1 x 1 and transparent when the bib has no cover. */
	private static byte[] cover(String bibId, int width, int height) throws IOException {
		Bib b = bib(bibId);
		boolean hasCover = b != null && b.colour >= 0;
		int w = hasCover ? Math.min(Math.max(width, 1), 2000) : 1, h = hasCover ? Math.min(Math.max(height, 1), 2000) : 1;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		if (hasCover) {
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(b.colour));
			g.fillRect(0, 0, w, h);
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- small helpers ----

	/** An element holding escaped text. */
	private static String el(String name, String text) {
		return tag(name, text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	/** An element holding XML. */
	private static String tag(String name, String xml) {
		return "<" + name + ">" + xml + "</" + name + ">";
	}

	private static String error(String code) {
		return tag("Exception", el("Message", code));
	}

	private static void need(boolean condition, String code) {
		if (!condition) throw new Fail(code);
	}

	private static Bib bib(String id) {
		return BIBS.get(id);
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	/** The number, or -1 when the text is not one. */
	private static int num(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Math.max(num(x[i]), 0) : 0, i < y.length ? Math.max(num(y[i]), 0) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	// ---- data ----

	private static final class Bib {
		final String id, format, title, subTitle, year, pages, isbn, description;
		final List<String> authors;
		final int colour, addedDaysAgo;
		final List<String[]> copies = new ArrayList<>(); // branch, call number, status

		Bib(String[] f) {
			id = f[0];
			format = f[1];
			title = f[2];
			subTitle = f[3];
			authors = List.of(f[4].split(";"));
			year = f[5];
			pages = f[6];
			isbn = f[7];
			colour = f[8].equals("-") ? -1 : Integer.parseInt(f[8], 16);
			addedDaysAgo = num(f[9]);
			description = f[10];
			for (String copy : f[11].split(",")) {
				copies.add(copy.split(":"));
			}
		}
	}

	/** A patron and their account. Holds and shelf items are known by their bib's id. */
	private record Patron(String user, String pin, String name, String barcode, String email, boolean keepReturns,
			List<Loan> loans, List<Hold> holds, List<Returned> returns, List<Fine> fines, Map<String, Shelved> shelf) {
		Patron(String user, String pin, String name, String barcode, String email, boolean keepReturns) {
			this(user, pin, name, barcode, email, keepReturns, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
					new ArrayList<>(), new LinkedHashMap<>());
		}

		Hold hold(String bibId) {
			return holds.stream().filter(h -> h.bib.id.equals(bibId)).findFirst().orElse(null);
		}
	}

	private record Loan(String itemId, Bib bib, LocalDate due, int renewals) {
		String status(LocalDate today) {
			return due.isBefore(today) ? "OVERDUE" : "COMING_DUE";
		}
	}

	private record Hold(Bib bib, String status, boolean suspended) {}

	private record Returned(Bib bib, LocalDate date) {}

	private record Fine(Bib bib, double amount, String reason) {}

	private record Shelved(Bib bib, String status, boolean isPrivate) {}

	/** The path after /api, without its paging (SetPageSize/n/SetPage/p) and filters (ApplyFilter/field/value). */
	private static final class Req {
		final List<String> path = new ArrayList<>();
		final List<String[]> filters = new ArrayList<>();
		int page = 0, pageSize = -1, offset = 0;

		Req(List<String> seg) {
			for (int i = 0; i < seg.size(); i++) {
				if (seg.get(i).equals("SetPageSize") && i + 3 < seg.size() && seg.get(i + 2).equals("SetPage")) {
					pageSize = num(seg.get(i + 1));
					page = num(seg.get(i + 3));
					i += 3;
				} else if (seg.get(i).equals("ApplyFilter") && i + 2 < seg.size()) {
					filters.add(new String[] { seg.get(i + 1), seg.get(i + 2) });
					i += 2;
				} else {
					path.add(seg.get(i));
				}
			}
		}

		int size() {
			return path.size() - offset;
		}

		String at(int i) {
			return i < size() ? path.get(offset + i) : "";
		}

		/** Whether the path (after offset) has the pattern's segments, "*" standing for any one. */
		boolean is(String pattern) {
			String[] p = pattern.split("/");
			for (int i = 0; i < p.length; i++) {
				if (!p[i].equals("*") && !p[i].equals(at(i))) return false;
			}
			return p.length == size();
		}

		String filter(String field) {
			return filters.stream().filter(f -> f[0].equals(field)).map(f -> f[1]).findFirst().orElse("");
		}
	}

	@SuppressWarnings("serial")
	private static final class Fail extends RuntimeException {
		Fail(String code) {
			super(code);
		}
	}
}
