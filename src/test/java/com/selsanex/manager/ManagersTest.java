/*
 * Tests the manager layer directly: preference persistence, the network manager's cache handling
 * online and offline, credential checks, and session verification. The value helper reads one tag
 * from a response by running NetworkManager.parseXmlStream with a ValueHandler. The cache tests
 * seed CacheManager entries first. They then check both the parsed value and what the cache holds
 * afterwards.
 */
package com.selsanex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.selsanex.CatalogTestCase;
import com.selsanex.R;
import com.selsanex.api.handler.ValueHandler;
import com.selsanex.settings.Constants;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ManagersTest extends CatalogTestCase {

	/**
	 * Parses the response at url and returns the value ValueHandler collected for tag, or null
	 * when it collected none; useCache is passed straight to parseXmlStream.
	 */
	private static String value(String url, boolean useCache, String tag) {
		ValueHandler handler = new ValueHandler();
		handler.setValueTag(tag);
		ApplicationManager.getInstance().getNetworkManager().parseXmlStream(useCache, url, handler);
		return handler.getValue();
	}

	@Test
	public void preferencesKeepValuesAndNameTheLibrary() {
		Context context = ApplicationManager.getInstance().getContext();
		// A value put through one PreferenceManager is read back through a new instance, so it
		// outlives the instance. An unset key yields null, and LIBRARY yields a value that was not
		// put here.
		new PreferenceManager(context).putValue(PreferenceManager.USERNAME, "reader");
		PreferenceManager preferences = new PreferenceManager(context);
		assertEquals("reader", preferences.getValue(PreferenceManager.USERNAME));
		assertNull(preferences.getValue(PreferenceManager.PASSWORD));
		assertEquals("NBPL", preferences.getValue(PreferenceManager.LIBRARY));
	}

	@Test
	public void offlineTheCacheIsParsedAndNothingIsFetched() throws Exception {
		ApplicationManager app = ApplicationManager.getInstance();
		// Clearing the active network info makes the app report that no internet is available.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String cached = Constants.API_URL + "/Library/nbpl/RollupStatus/b1";
		String fresh = Constants.API_URL + "/Library/nbpl/RollupStatus/b2";
		app.getCacheManager().put(cached, "<RollupStatus>ON_ORDER</RollupStatus>".getBytes("UTF-8"));

		assertFalse(app.getNetworkManager().isInternetAvailable());
		// Offline with useCache, a cached URL parses from the cache. An uncached URL yields null
		// and is not added to the cache.
		assertEquals("ON_ORDER", value(cached, true, "RollupStatus"));
		assertNull(value(fresh, true, "RollupStatus"));
		assertNull(app.getCacheManager().get(fresh));
	}

	@Test
	public void onlineAnswersAreFetchedAndCachedButNotTheAccount() throws Exception {
		ApplicationManager app = ApplicationManager.getInstance();
		String status = Constants.API_URL + "/Library/nbpl/RollupStatus/b4";
		app.getCacheManager().put(status, "<RollupStatus>AVAILABLE</RollupStatus>".getBytes("UTF-8"));
		// With useCache false, the seeded AVAILABLE is ignored. The fresh ON_ORDER is returned and
		// replaces the cached bytes.
		assertEquals("ON_ORDER", value(status, false, "RollupStatus"));
		assertEquals("<RollupStatus>ON_ORDER</RollupStatus>", new String(app.getCacheManager().get(status), "UTF-8"));

		// A LoggedInAccount URL is answered, even with useCache true, but its response is not left
		// in the cache.
		String barcode = Constants.API_URL + "/LoggedInAccount/" + signIn("reader", "1234") + "/Barcode";
		assertEquals("21234000567890", value(barcode, true, "Barcode"));
		assertNull(app.getCacheManager().get(barcode));

		// createBitmap decodes the cover at the size in its URL, 100 by 150.
		Bitmap cover = app.getNetworkManager().createBitmap(server.getBaseUrl() + "/covers/b1/100/150.png");
		assertEquals(100, cover.getWidth());
		assertEquals(150, cover.getHeight());
	}

	@Test
	public void validateCredentialsNamesTheEmptyField() {
		SessionManager sessions = ApplicationManager.getInstance().getSessionManager();
		// Returns a string resource id naming what is missing, counting a blank field as empty, or
		// -1 when both fields are filled.
		assertEquals(R.string.enter_credentials_message, sessions.validateCredentials(" ", ""));
		assertEquals(R.string.enter_username_message, sessions.validateCredentials("", "1234"));
		assertEquals(R.string.enter_pin_message, sessions.validateCredentials("reader", " "));
		assertEquals(-1, sessions.validateCredentials("reader", "1234"));
	}

	@Test
	public void verifySessionKeepsALiveSessionAndSignsOutARejectedOne() throws Exception {
		final SessionManager sessions = ApplicationManager.getInstance().getSessionManager();
		final AtomicInteger answered = new AtomicInteger();
		// Counts finished requests on the app's queue; a live session changes nothing visible, so
		// this is how the first check knows its verification has completed.
		ApplicationManager.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				answered.incrementAndGet();
			}
		});
		String live = signIn("reader", "1234");
		sessions.setSessionId(live);
		sessions.verifySession();
		waitFor(() -> answered.get() == 1);
		assertEquals(live, sessions.getSessionId());

		sessions.setSessionId("no-such-session");
		// A rejected session clears the id and user and shows the signed_out_alert toast, and its
		// request also counts as finished.
		sessions.verifySession();
		waitFor(() -> sessions.getSessionId() == null);
		assertNull(sessions.getUser());
		assertEquals(ApplicationManager.getInstance().getString(R.string.signed_out_alert), ShadowToast.getTextOfLatestToast());
		assertTrue(answered.get() == 2);
	}
}
