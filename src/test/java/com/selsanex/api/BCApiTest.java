/*
 * Exercises BCApi against the catalog served for CatalogTestCase, with one test each for library
 * and client info, cover and status lookups, catalog search and paging, user-written content,
 * branches, sign-in, the signed-in account, holds, and shelves. Each test builds its own BCApi and
 * compares lists through the ids and map helpers, so the order of returned items is part of every
 * list expectation. The account, holds and shelves tests get a session string from signIn and pass
 * it to their calls. Several of them change state (renewals, holds, shelves, ratings) and then
 * read it back, so the steps inside those tests must keep their order.
 */
package com.selsanex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selsanex.CatalogTestCase;
import com.selsanex.R;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.RefineManager.RefineFilter;
import com.selsanex.settings.Constants;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

public class BCApiTest extends CatalogTestCase {

	/**
	 * Reduces a page of bibs to their ids, kept in the order the API returned them, which is what
	 * most assertions compare.
	 */
	private static List<String> ids(BCList<? extends Bib> list) {
		return map(list, Bib::getBcId);
	}

	/**
	 * Projects the objects on one BCList page through f. The T extends BCObject bound lets it
	 * serve bibs, user content, fines and the other list types. Stream.toList gives a list that
	 * equals List.of with the same elements in the same order.
	 */
	private static <T extends BCObject, R> List<R> map(BCList<T> list, Function<T, R> f) {
		return list.getBcObjects().stream().map(f).toList();
	}

	/**
	 * Local midnight of the day fromToday days away; for example, day(3) run on day 10 of a month
	 * gives day 13 at 00:00. Due and return dates are compared with Date equality, so they must
	 * fall exactly on local midnight.
	 */
	private static Date day(int fromToday) {
		return Date.from(LocalDate.now().plusDays(fromToday).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	@Test
	public void libraryAndClientInfo() throws Exception {
		BCApi api = new BCApi();
		assertEquals("nbpl", api.getLibrary().getId());
		assertEquals("North Bank Public Library", api.getLibrary().getName());
		assertEquals("UA-00000000-1", api.getAnalyticsInfo().getAnalyticsTrackingId());
		// A client reporting version 0.9 must upgrade to the latest version, 2.0, while a client
		// already reporting 2.0 need not.
		ClientInfo old = api.getClientInfo("0.9");
		assertEquals("2.0", old.getLatestVersion());
		assertTrue(old.isUpgradeRequired());
		assertFalse(api.getClientInfo("2.0").isUpgradeRequired());
	}

	@Test
	public void imageUrlsRatingAndRollup() throws Exception {
		BCApi api = new BCApi();
		// With no size given, the cover URL uses 100 by 150; explicit sizes go into the path as
		// width, then height.
		assertEquals(Constants.BASE_URL + "/covers/b4/100/150.png", api.getDefaultImageUrl("b4"));
		assertEquals(Constants.BASE_URL + "/covers/b1/200/300.png", api.getImageUrl("b1", 200, 300));
		assertEquals("7.5", api.getItemRating("b1"));
		assertEquals("AVAILABLE", api.getRollupStatus("b1"));
		assertEquals("ON_ORDER", api.getRollupStatus("b4"));
	}

	@Test
	public void catalog() throws Exception {
		BCApi api = new BCApi();
		// search takes the query, page index, page size and filters. Page 0 of size 2 holds b1 and
		// b3, and the second page holds only b8, so three bibs match and there are two pages.
		BCList<Bib> first = api.search("quill", 0, 2, null);
		assertEquals(2, first.getTotalPages());
		assertEquals(List.of("b1", "b3"), ids(first));
		assertEquals(List.of("b8"), ids(api.search("quill", 1, 2, null)));
		Bib b1 = first.getBcObjects().get(0);
		assertEquals(List.of("River of Stars", "Gardens of Glass"), map(first, Bib::getTitle));
		assertEquals(Format.BOOK, b1.getFormat());
		assertEquals(320, b1.getPages());
		assertEquals(Constants.BASE_URL + "/covers/b1/100/150.png", b1.getImageUrl());
		assertEquals(Constants.BASE_URL + "/downloads/b3.epub", first.getBcObjects().get(1).getDownloadUrl());
		// Calls with -1 as both page and size are compared against whole lists throughout. Here a
		// format filter narrows "river of" down to the book b1.
		assertEquals(List.of("b1"), ids(api.search("river of", -1, -1, List.of(new RefineFilter("Bib.FORMAT", "BK")))));
		assertEquals(List.of("b3", "b4"), ids(api.searchEbookOnly(-1, -1, null)));
		assertEquals(List.of("b3"), ids(api.searchEResources("quill", -1, -1)));
		assertEquals(List.of("b1", "b3", "b2", "b6", "b5", "b8", "b7"),
				ids(api.getRecentlyAddedBibs(Format.ANY, false, -1, -1, null)));
		assertEquals(List.of("b7", "b1", "b2", "b5"), ids(api.getBestsellers(-1, -1)));
		// getItems returns one entry per copy, Main then East, each with its own status; the Main
		// copy carries the call number.
		List<BCLibraryItem> copies = api.getItems("b1");
		assertEquals(List.of("Main", "East"), copies.stream().map(BCLibraryItem::getBranch).toList());
		assertEquals(List.of(Status.AVAILABLE, Status.CHECKED_OUT), copies.stream().map(BCLibraryItem::getStatus).toList());
		assertEquals("FIC QUILL", copies.get(0).getCallNumber());
	}

	@Test
	public void userContent() throws Exception {
		BCApi api = new BCApi();
		// Returns all four content entries for b1, of mixed kinds, with the quotation fourth; the
		// per-kind lists below return only entries of their own kind.
		BCList<BCUserContent> all = api.getUserContentList("b1");
		assertEquals(4, all.getBcObjects().size());
		assertEquals(List.of("Every light is a promise."), all.getBcObjects().get(3).getQuotations());
		BCList<BCUserContent> comments = api.getUserCommentsList("b1");
		assertEquals(List.of("alice", "booklover"), map(comments, c -> c.getUser().getName()));
		assertEquals(List.of(8, 7), map(comments, BCUserContent::getRating));
		// Page index 1 of size 1 over b1's two comments yields two pages, and the second page
		// holds booklover's comment.
		BCList<BCUserContent> second = api.getUserCommentsList("b1", 1, 1);
		assertEquals(2, second.getTotalPages());
		assertEquals(List.of("The letters carry the book."), map(second, BCUserContent::getComment));
		// Angle brackets and an ampersand inside a comment come back as literal characters.
		assertEquals("A map to get lost in <in a good way> & more.", api.getUserCommentsList("b7").getBcObjects().get(0).getComment());
		assertEquals("Two strangers write to each other.", api.getUserSummaryList("b1").getBcObjects().get(0).getSummary());
		assertEquals(List.of("Every light is a promise."), api.getUserQuotationsList("b1").getBcObjects().get(0).getQuotations());
		BCUserContent ages = api.getUserAgeSuitabilityList("b2").getBcObjects().get(0);
		// The age range is read as a min and max pair, and a bounded range is not all ages.
		assertEquals(List.of(13, 17), List.of(ages.getMinAge(), ages.getMaxAge()));
		assertFalse(ages.isAllAges());
		BCUserContent notice = api.getNoticesList("b2").getBcObjects().get(0);
		assertEquals("Violence", notice.getContentAdvisories().get(0).getText());
		assertEquals("booklover", notice.getUser().getName());
		assertEquals("https://video.example/watch/songs-for-rain",
				api.getVideosList("b5").getBcObjects().get(0).getVideoContent().getUrl());
		assertEquals(List.of("b1", "b7", "b2", "b5"), ids(api.getRecentlyReviewedBibs(Format.ANY)));
	}

	@Test
	public void branchesCarryTheirClosures() throws Exception {
		BCApi api = new BCApi();
		// getLibraryBranches pairs each branch's id with its name, Main as 1 and East as 2.
		List<BCBranchInfo> library = api.getLibraryBranches();
		assertEquals(List.of("1:Main", "2:East"), library.stream().map(b -> b.getId() + ":" + b.getName()).toList());
		ApplicationManager app = ApplicationManager.getInstance();
		// The raw /branches response is stored in the cache under the branches_url string before
		// getBranches is called; the expectations below assume getBranches reads these bytes.
		try (InputStream in = new URL(Constants.BASE_URL + "/branches").openStream()) {
			app.getCacheManager().put(app.getString(R.string.branches_url), in.readAllBytes());
		}
		List<BCBranchInfo> branches = api.getBranches();
		assertEquals(List.of("Main", "East"), branches.stream().map(BCBranchInfo::getName).toList());
		BCBranchHolidayClosure winter = branches.get(0).getHolidayClosures().get(0);
		BCBranchHolidayClosure training = branches.get(1).getHolidayClosures().get(0);
		assertEquals("Winter Break", winter.getHolidayName());
		// Closures are relative to today. A closure of several days formats as "start - end" in
		// MMMM dd, here days 20 and 22 from today. A single-day closure, such as the training day
		// 9 days out, shows one date.
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MMMM dd");
		LocalDate today = LocalDate.now();
		assertEquals(f.format(today.plusDays(20)) + " - " + f.format(today.plusDays(22)), winter.getFormattedDate());
		assertEquals(f.format(today.plusDays(9)), training.getFormattedDate());
	}

	@Test
	public void signInAndSession() throws Exception {
		BCApi api = new BCApi();
		// login returns either a BCUser or a BCException, so each result is cast to the type the
		// case expects. The session id from a good login passes sessionInvalid, and an unknown id
		// fails it.
		BCUser user = (BCUser) api.login("reader", "1234");
		assertEquals("Rita Reader", user.getName());
		assertFalse(api.sessionInvalid(user.getSessionId()));
		assertTrue(api.sessionInvalid("no-such-session"));
		assertEquals("INVALID_USERNAME_OR_PASSWORD", ((BCException) api.login("reader", "0000")).getMessage());
		// forgotPassword returns the library for a user who can reset. It returns separate error
		// codes for a user with no email and for an unknown user.
		assertEquals("nbpl", ((BCLibrary) api.forgotPassword("reader")).getId());
		assertEquals("EMAIL_REQUIRED_FOR_PASSWORD_RESET", ((BCException) api.forgotPassword("newreader")).getMessage());
		assertEquals("INVALID_FORGOT_PASSWORD", ((BCException) api.forgotPassword("nobody")).getMessage());
	}

	@Test
	public void account() throws Exception {
		BCApi api = new BCApi();
		String s = signIn("reader", "1234");
		// The reader has 2 overdue and 3 coming-due items.
		assertEquals(2, api.getCheckedOutCount(s, ItemStatus.OVERDUE));
		assertEquals(3, api.getCheckedOutCount(s, ItemStatus.COMING_DUE));
		// The total of 4.5 matches the two fines below, 1.5 plus 3.0.
		assertEquals(4.5, api.getFinesTotalAmount(s), 0.001);
		BCList<BCCheckedOutItem> out = api.getCheckedOutItems(s, -1, -1);
		// Checked-out items come in the order b5, b3, b1, b7, b2; the first holds item i1 and the
		// third holds i3.
		assertEquals(List.of("b5", "b3", "b1", "b7", "b2"), ids(out));
		assertEquals(List.of("i1", "i3"), List.of(out.getBcObjects().get(0).getItemId(), out.getBcObjects().get(2).getItemId()));
		assertEquals(List.of(ItemStatus.OVERDUE, ItemStatus.COMING_DUE),
				List.of(out.getBcObjects().get(1).getStatus(), out.getBcObjects().get(2).getStatus()));
		// The third item, i3, is due three days from today at midnight.
		assertEquals(day(3), out.getBcObjects().get(2).getDueDate());
		BCList<BCFine> fines = api.getFines(s, -1, -1);
		assertEquals(List.of(1.5, 3.0), map(fines, BCFine::getAmount));
		assertEquals(List.of("Overdue", "Damaged item"), map(fines, BCFine::getReason));
		BCList<BCReturnedItem> returned = api.getReturnedItems(s, -1, -1);
		assertEquals(List.of("b6", "b3", "b8"), ids(returned));
		assertEquals(day(-12), returned.getBcObjects().get(0).getReturnDate());
		assertEquals("21234000567890", api.getBarcode(s));
		// The reader has recent returns, while newreader has none.
		assertTrue(api.getRecentlyReturned(s));
		assertFalse(api.getRecentlyReturned(signIn("newreader", "5678")));
		// renewItem returns null on success. The renewal moves i3 from day(3) to day(17), 14 days
		// later, and the change is read back as page 2 of size 1, which is the third item.
		assertNull(api.renewItem(s, "i3"));
		BCCheckedOutItem renewed = api.getCheckedOutItems(s, 2, 1).getBcObjects().get(0);
		assertEquals(List.of("i3", day(17)), List.of(renewed.getItemId(), renewed.getDueDate()));
		// A second renewal of i3 also succeeds. A third returns an error whose formatted message
		// is the max_renewals string.
		assertNull(api.renewItem(s, "i3"));
		assertEquals(ApplicationManager.getInstance().getString(R.string.max_renewals),
				api.renewItem(s, "i3").getFormattedMessage());
	}

	@Test
	public void holds() throws Exception {
		BCApi api = new BCApi();
		String s = signIn("reader", "1234");
		BCList<BCHold> active = api.getHolds(s, true, -1, -1);
		// Active holds keep this order, each with its own status, from ready for pickup through in
		// transit.
		assertEquals(List.of("b8", "b6", "b4", "b2"), ids(active));
		assertEquals(List.of(Status.READY_FOR_PICKUP, Status.READY_SOON, Status.NOT_YET_AVAILABLE, Status.IN_TRANSIT),
				map(active, BCHold::getStatus));
		assertEquals(List.of("b1", "b7"), ids(api.getHolds(s, false, -1, -1)));
		// isAlreadyItemHolded returns the bib id when a hold on it exists and null when none does.
		assertEquals("b8", api.isAlreadyItemHolded(s, "b8"));
		assertNull(api.isAlreadyItemHolded(s, "b3"));
		// placeHold returns null on success, and placing the same hold again returns
		// HOLD_ALREADY_EXISTS.
		assertNull(api.placeHold(s, "b3", "1"));
		assertEquals("HOLD_ALREADY_EXISTS", api.placeHold(s, "b3", "1").getMessage());
		// A hold that is ready for pickup cannot be cancelled, while the not-yet-available b4 can.
		assertEquals("HOLD_IS_READY_FOR_PICKUP", api.cancelHold(s, true, "b8").getMessage());
		assertNull(api.cancelHold(s, true, "b4"));
		// A suspension whose end date comes before its start is refused; suspending b6 with null
		// dates is accepted.
		assertEquals("INVALID_SUSPEND_DATE", api.suspendHold(s, true, "b2", day(5), day(1)).getMessage());
		assertNull(api.suspendHold(s, true, "b6", null, null));
		assertNull(api.activateHold(s, false, "b1"));
		// After these steps, b4 is gone and b6 has left the active list; b1 was reactivated and
		// the new b3 was added. Active goes from b8 b6 b4 b2 to b8 b2 b1 b3, and inactive goes
		// from b1 b7 to b6 b7.
		assertEquals(List.of("b8", "b2", "b1", "b3"), ids(api.getHolds(s, true, -1, -1)));
		assertEquals(List.of("b6", "b7"), ids(api.getHolds(s, false, -1, -1)));
	}

	@Test
	public void shelvesAndRatings() throws Exception {
		BCApi api = new BCApi();
		String s = signIn("reader", "1234");
		BCList<BCShelfItem> later = api.getShelfItems(s, UserContentStatus.FOR_LATER, -1, -1, null);
		assertEquals(List.of("b4", "b8"), ids(later));
		// Only b8 on the later shelf starts out private.
		assertEquals(List.of(false, true), map(later, BCShelfItem::isPrivate));
		assertEquals(UserContentStatus.FOR_LATER, later.getBcObjects().get(0).getShelf());
		// addToShelf returns null on success, and onWhichSheleveBibIs then names the shelf.
		assertNull(api.addToShelf(s, "b3", UserContentStatus.IN_PROGRESS));
		assertEquals("IN_PROGRESS", api.onWhichSheleveBibIs(s, "b3"));
		assertNull(api.moveToShelf(s, "b3", UserContentStatus.COMPLETED));
		// Moving b3 to COMPLETED places it after b1, which was already there.
		assertEquals(List.of("b1", "b3"), ids(api.getShelfItems(s, UserContentStatus.COMPLETED, -1, -1, null)));
		api.removeFromShelf(s, "b1");
		// After removal, onWhichSheleveBibIs returns an empty string rather than null.
		assertEquals("", api.onWhichSheleveBibIs(s, "b1"));
		api.setPrivateOption(s, "b4", true);
		assertEquals(List.of(true, true), map(api.getShelfItems(s, UserContentStatus.FOR_LATER, -1, -1, null), BCShelfItem::isPrivate));
		// getBibRating returns -1 when the user has not rated the bib. A rating of 9 is stored,
		// and 11 is rejected with TASK_ERROR.
		assertEquals(-1, api.getBibRating(s, "b5"));
		assertNull(api.setBibRating(s, "b5", 9));
		assertEquals(9, api.getBibRating(s, "b5"));
		assertEquals("TASK_ERROR", api.setBibRating(s, "b5", 11).getMessage());
	}
}
