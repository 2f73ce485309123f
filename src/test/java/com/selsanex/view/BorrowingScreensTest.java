/*
 * Drives the borrowing screens under Robolectric: the menu activity with per-row counts, the list
 * activity each row opens, the sign-in dialog, pull-to-refresh and renew-all. ROWS names each menu
 * row as a list id and a child index. The counts, open and list helpers walk the rows in that
 * order, so each test's arrays line up with ROWS. Most tests start from menu, which signs in,
 * hands the session to SessionManager and waits for the first count. Dialogs, toasts and started
 * intents are then read from Robolectric shadows. Background work is awaited with waitFor, or by
 * queueing behind it on AsyncTask.SERIAL_EXECUTOR.
 */
package com.selsanex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selsanex.CatalogTestCase;
import com.selsanex.R;
import com.selsanex.adapter.BibsListAdapter;
import com.selsanex.api.BCApi;
import com.selsanex.api.BCCheckedOutItem;
import com.selsanex.api.Bib;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.SessionManager;
import com.selsanex.view.borrowing.*;
import com.selsanex.view.dialog.LoginDialog;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class BorrowingScreensTest extends CatalogTestCase {
	private static final int OUT = R.id.checked_out_menu_list, HOLDS = R.id.holds_menu_list, OTHER = R.id.other_menu_list;
	/**
	 * Eight menu rows in display order: three checked-out rows, three hold rows and two other
	 * rows. Index i here matches index i of the screens, toasts and items arrays in the tests.
	 */
	private static final int[][] ROWS = { { OUT, 0 }, { OUT, 1 }, { OUT, 2 }, { HOLDS, 0 }, { HOLDS, 1 }, { HOLDS, 2 },
			{ OTHER, 0 }, { OTHER, 1 } };
	// picture, rating and status each bib's row gets from the stand-in
	private static final Map<String, String> ROW = Map.of("b1", "cover 4 Available", "b2", "cover 4 All copies in use",
			"b3", "cover 0 ", "b4", "format 0 ", "b5", "cover 0 Available", "b6", "format 0 All copies in use",
			"b7", "cover 5 Available", "b8", "cover 0 All copies in use");

	/**
	 * Session from the last menu call, reused to change the account directly through BCApi.
	 */
	private String session;

	@Test
	public void signedOutMenuOpensSignInAndOfflineShowsToast() throws Exception {
		// Signed out, the menu opens the LoginDialog. Offline, the second menu shows the
		// phone_offline toast and opens no dialog, so only one dialog has been shown in all.
		Robolectric.buildActivity(BorrowingMenuActivity.class).setup();
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof LoginDialog && login.isShowing());

		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(BorrowingMenuActivity.class).setup();
		assertEquals(text(R.string.phone_offline), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void signInChecksFieldsShowsServerMessageAndLoadsMenu() throws Exception {
		// Empty fields are rejected with a message on the dialog. A wrong PIN keeps the dialog
		// open with the invalid-credentials message. A good PIN closes it, sets the session and
		// loads the counts.
		BorrowingMenuActivity menu = Robolectric.buildActivity(BorrowingMenuActivity.class).setup().get();
		Dialog login = ShadowDialog.getLatestDialog();
		TextView message = login.findViewById(R.id.login_message);
		login.findViewById(R.id.login_button).performClick();
		assertEquals(text(R.string.enter_credentials_message), message.getText().toString());

		signInWith(login, "reader", "9999");
		waitFor(() -> message.getText().toString().equals(text(R.string.invalid_username_pin_message)));
		assertTrue(login.isShowing());

		signInWith(login, "reader", "1234");
		waitFor(() -> !login.isShowing());
		assertNotNull(sessions().getSessionId());
		waitFor(() -> !count(menu, OUT, 0).isEmpty());
		assertEquals("2", count(menu, OUT, 0));
	}

	@Test
	public void menuShowsServerCountsAndPullToRefreshReloadsThem() throws Exception {
		BorrowingMenuActivity menu = menu("reader", "1234");
		// Counts for the eight rows joined by spaces. The recent-returns row has an empty count,
		// hence the double space before the fines amount.
		assertEquals("2 2 5 1 4 2  $4.50", counts(menu));
		Date due = Date.from(LocalDate.now().plusDays(3).atStartOfDay(ZoneId.systemDefault()).toInstant());
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(due), cell(menu, OUT, 1, R.id.menu_date).getText());
		assertEquals(text(R.string.recent_returns), cell(menu, OTHER, 0, R.id.menu_label).getText().toString());

		BCApi api = new BCApi();
		// Renewing i1 and cancelling b4 outside the menu should lower overdue from 2 to 1 and
		// active holds from 4 to 3 once the menu refreshes.
		api.renewItem(session, "i1");
		api.cancelHold(session, true, "b4");
		// The refresh listener is read from SwipeRefreshLayout's private mListener field, so a
		// pull can be fired without a touch gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener
				.get(menu.findViewById(R.id.swipe_refresh_layout));
		pull.onRefresh();
		waitFor(() -> !count(menu, OUT, 0).isEmpty());
		assertEquals("1 2 5 1 3 2  $4.50", counts(menu));

		// pulled again while a reload runs: the cancelled reload shows nothing and the new one
		// counts each hold once
		CountDownLatch running = new CountDownLatch(1), release = new CountDownLatch(1);
		// The first pull starts a reload. A blocking task then takes the serial executor, so the
		// reload started by the next pull waits in the queue behind it until release.
		pull.onRefresh();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			running.countDown();
			await(release);
		});
		pull.onRefresh();
		// running counts down only when the blocker starts, which on the serial executor means the
		// first reload's background work is over. Idling the main looper delivers what that reload
		// posted, and the rows are read while the second reload is still queued.
		await(running);
		ShadowLooper.idleMainLooper();
		String reloading = counts(menu);
		release.countDown();
		// A task queued after the release runs only after the second reload's background work.
		// Awaiting it and idling the looper lets that reload's result reach the rows.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		await(done);
		ShadowLooper.idleMainLooper();
		assertEquals("", reloading.trim());
		assertEquals("1 2 5 1 3 2  $4.50", counts(menu));
	}

	@Test
	public void rowsOpenTheirListsOrShowTheirEmptyMessage() throws Exception {
		BorrowingMenuActivity menu = menu("reader", "1234");
		// Activity expected for each row, in ROWS order.
		Class<?>[] screens = { BorrowingOverDueActivity.class, BorrowingNextDueActivity.class,
				BorrowingTotalItemsActivity.class, BorrowingAvailableNowActivity.class, BorrowingActiveHoldsActivity.class,
				BorrowingSuspendedHoldsActivity.class, BorrowingRecentReturnsActivity.class, BorrowingFinesActivity.class };
		for (int i = 0; i < ROWS.length; i++) {
			assertEquals(screens[i].getName(), open(menu, ROWS[i]).getComponent().getClassName());
		}

		// For an account with nothing in any list, no row starts an activity. Each row shows its
		// empty toast, except the recent-returns row, marked 0, which shows the
		// recent_returns_dialog alert checked below.
		BorrowingMenuActivity empty = menu("newreader", "5678");
		int[] toasts = { R.string.empty_overdue_items, R.string.empty_next_due_items, R.string.empty_checked_out_items,
				R.string.empty_available_now_holds, R.string.empty_active_holds, R.string.empty_suspended_holds, 0,
				R.string.empty_fines };
		for (int i = 0; i < ROWS.length; i++) {
			assertNull(open(empty, ROWS[i]));
			if (toasts[i] != 0) {
				assertEquals(text(toasts[i]), ShadowToast.getTextOfLatestToast());
			}
		}
		AlertDialog recent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(recent.isShowing());
		assertEquals(text(R.string.recent_returns_dialog), shadowOf(recent).getMessage().toString());
	}

	@Test
	public void eachListShowsItsItemsWithPictureRatingAndStatus() throws Exception {
		BorrowingMenuActivity menu = menu("reader", "1234");
		// Bib ids expected on each list screen, in ROWS order, joined by spaces.
		String[] items = { "b5 b3", "b1 b7", "b5 b3 b1 b7 b2", "b8", "b8 b6 b4 b2", "b1 b7", "b6 b3 b8", "b5 b6" };
		for (int i = 0; i < ROWS.length; i++) {
			BibListMenuActivity<?> screen = list(open(menu, ROWS[i]));
			ListView view = screen.findViewById(R.id.bib_list);
			assertEquals(items[i], String.join(" ", ids(view)));
			// Waits until at least one row is laid out and every laid-out row's progress indicator
			// is gone.
			waitFor(() -> {
				for (int r = 0; r < view.getChildCount(); r++) {
					if (((BibsListAdapter.ViewHolder) view.getChildAt(r).getTag()).progress.getVisibility() != View.GONE) {
						return false;
					}
				}
				return view.getChildCount() > 0;
			});
			for (int r = 0; r < view.getChildCount(); r++) {
				Bib bib = (Bib) view.getItemAtPosition(view.getFirstVisiblePosition() + r);
				BibsListAdapter.ViewHolder row = (BibsListAdapter.ViewHolder) view.getChildAt(r).getTag();
				Bitmap picture = ((BitmapDrawable) row.image.getDrawable()).getBitmap();
				// A 100 by 150 picture counts as a downloaded cover, and one equal to the format's
				// bitmap counts as the format image. The kind, the rating progress and the status
				// text must together match the ROW entry for the bib.
				String kind = picture.getWidth() == 100 && picture.getHeight() == 150 ? "cover"
						: picture.sameAs(bib.getFormat().getBitmap()) ? "format" : "other";
				assertEquals(bib.getBcId(), ROW.get(bib.getBcId()),
						kind + " " + row.bibRating.getProgress() + " " + row.status.getText());
			}
		}
	}

	@Test
	public void renewAllRenewsListedItemsGroupsFailuresAndStopsOnExpiredSession() throws Exception {
		BorrowingMenuActivity menu = menu("reader", "1234");
		// ROWS[2] opens the list of all checked-out items.
		BibListMenuActivity<?> screen = list(open(menu, ROWS[2]));
		ListView view = screen.findViewById(R.id.bib_list);
		// The first renew-all renews every listed item, so no due date stays earlier than 14 days
		// from today.
		renewAll(screen, 1);
		assertEquals(text(R.string.all_has_been_renewed), summary(0));
		Date renewed = Date.from(LocalDate.now().plusDays(14).atStartOfDay(ZoneId.systemDefault()).toInstant());
		for (int i = 0; i < view.getCount(); i++) {
			assertFalse(((BCCheckedOutItem) view.getItemAtPosition(i)).getDueDate().before(renewed));
		}

		// One more renewal each for i1 and i3 leaves those two at the limit. The next renew-all
		// therefore reports both titles together under the maximum-renewals message.
		new BCApi().renewItem(session, "i1");
		new BCApi().renewItem(session, "i3");
		renewAll(screen, 2);
		assertTrue(summary(1), summary(1).startsWith("Maximum number of renewals has been exceeded."));
		assertTrue(summary(1), summary(1).contains("Songs for Rain, and River of Stars."));

		// With an expired session, renew-all signs the user out with the toast, adds no third
		// summary and leaves no progress dialog showing.
		sessions().setSessionId("expired");
		screen.findViewById(R.id.renew_button).performClick();
		waitFor(() -> sessions().getSessionId() == null);
		assertEquals(text(R.string.signed_out_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(2, summaries().size());
		assertFalse(loading());
	}

	private BorrowingMenuActivity menu(String user, String pin) throws Exception {
		session = signIn(user, pin);
		sessions().setSessionId(session);
		// The session is set before the activity is built, so the menu loads counts instead of
		// opening the sign-in dialog.
		BorrowingMenuActivity menu = Robolectric.buildActivity(BorrowingMenuActivity.class).setup().get();
		waitFor(() -> !count(menu, OUT, 0).isEmpty());
		return menu;
	}

	/**
	 * Starts the activity named by the intent, with that intent, and waits until its list has
	 * items and no progress dialog is showing.
	 */
	private static BibListMenuActivity<?> list(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		BibListMenuActivity<?> screen = (BibListMenuActivity<?>) Robolectric.buildActivity(type, intent).setup().get();
		waitFor(() -> ((ListView) screen.findViewById(R.id.bib_list)).getCount() > 0 && !loading());
		return screen;
	}

	/**
	 * summaries counts every dialog shown so far, so callers pass the running total they expect
	 * after this tap.
	 */
	private static void renewAll(Activity screen, int summaries) throws Exception {
		screen.findViewById(R.id.renew_button).performClick();
		waitFor(() -> summaries().size() == summaries && !loading());
	}

	private static void await(CountDownLatch latch) {
		try {
			// Fails the test if the latch is not released within 10 seconds, instead of hanging.
			assertTrue(latch.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static List<String> ids(ListView view) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < view.getCount(); i++) {
			ids.add(((Bib) view.getItemAtPosition(i)).getBcId());
		}
		return ids;
	}

	private static List<AlertDialog> summaries() {
		// ProgressDialog extends AlertDialog, so it is filtered out to leave only the summary
		// alerts.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog))
				.map(d -> (AlertDialog) d).toList();
	}

	private static String summary(int i) {
		return shadowOf(summaries().get(i)).getMessage().toString().trim();
	}

	private static boolean loading() {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	private static void signInWith(Dialog login, String user, String pin) {
		((TextView) login.findViewById(R.id.login_username)).setText(user);
		((TextView) login.findViewById(R.id.login_pin)).setText(pin);
		login.findViewById(R.id.login_button).performClick();
	}

	/**
	 * Clicks child row[1] of list row[0] and returns the next started intent, or null when the
	 * click started no activity.
	 */
	private static Intent open(Activity menu, int[] row) {
		((ViewGroup) menu.findViewById(row[0])).getChildAt(row[1]).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	private static TextView cell(Activity menu, int list, int row, int id) {
		return ((ViewGroup) menu.findViewById(list)).getChildAt(row).findViewById(id);
	}

	private static String count(Activity menu, int list, int row) {
		return cell(menu, list, row, R.id.menu_count).getText().toString();
	}

	private static String counts(Activity menu) {
		List<String> counts = new ArrayList<>();
		for (int[] row : ROWS) {
			counts.add(count(menu, row[0], row[1]));
		}
		return String.join(" ", counts);
	}

	private static SessionManager sessions() {
		return ApplicationManager.getInstance().getSessionManager();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
