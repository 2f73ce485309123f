package com.selsanex;

import static org.junit.Assert.fail;

import com.selsanex.api.BCApi;
import com.selsanex.api.BCUser;
import com.selsanex.stub.CatalogServer;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app under Robolectric against the catalog stand-in, fresh from its seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CatalogTestCase {

	protected CatalogServer server;

	@Before
	public void startCatalog() {
		server = CatalogServer.start();
		server.reset();
	}

	protected static String signIn(String username, String pin) throws Exception {
		return ((BCUser) new BCApi().login(username, pin)).getSessionId();
	}

	/** Runs the main looper, where background tasks post their results, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
