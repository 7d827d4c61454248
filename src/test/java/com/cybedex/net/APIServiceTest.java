/*
 * Drives APIServiceHelper requests end to end against the cloud server that CloudTestSupport runs,
 * then checks what each request leaves in LocalStorage and DBManager. Every request goes through
 * call: it clears mStatus, fires the request, then polls until the shared receiver writes a
 * success or failure status. The receiver and its three fields are shared, so requests must run
 * one at a time and each result must be read before the next call. The remaining tests check the
 * service itself: its foreground notification, its request ids and its worker thread.
 */
package com.cybedex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Each call goes APIServiceHelper → APIService → MyleRestAdapter → the cloud stand-in over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {
	/**
	 * Provides await for polling, and its cloud field lets tests change the ticket lifetime and
	 * revoke a user's tickets.
	 */
	@Rule public CloudTestSupport support = new CloudTestSupport();

	/**
	 * Written by the receiver. call waits for it to leave zero, so zero stands for "no answer yet"
	 * and must be reset before each request.
	 */
	private int mStatus;
	/**
	 * Set only on failure. A later success leaves the old message and code in place, so read them
	 * only after a failure status.
	 */
	private String mError;
	private int mErrorCode;

	/**
	 * The receiver delivers onFinish and onError through a main-looper Handler, so the fields are
	 * written on the main thread, not on the service's thread.
	 */
	private final APIResultReceiver mReceiver = new APIResultReceiver(new Handler(Looper.getMainLooper()));
	{
		// onFinish only marks success. onError also keeps the server's message and error code for
		// the assertions.
		mReceiver.setReceiver(new APIResultReceiver.Receiver() {
			@Override public void onFinish(int requestId) { mStatus = APIResultReceiver.Companion.getSTATUS_SUCCESS(); }
			@Override public void onError(int requestId, int errorCode, String errorMsg) {
				mStatus = APIResultReceiver.Companion.getSTATUS_FAILURE();
				mError = errorMsg;
				mErrorCode = errorCode;
			}
		});
	}

	/**
	 * The reset must come before the request runs. Otherwise the status left by the previous call
	 * would end the wait at once.
	 */
	private void call(Runnable request) throws Exception {
		mStatus = 0;
		request.run();
		support.await(() -> mStatus != 0);
	}

	private void login(String email, String password) throws Exception {
		call(() -> APIServiceHelper.INSTANCE.login(email, password, false, mReceiver));
	}

	@Test
	public void logsInAndReportsTheServersMessageForAWrongPassword() throws Exception {
		// A wrong password must fail with a message that mentions the password, and must store no
		// ticket key.
		login("demo@example.com", "wrong");
		assertEquals(APIResultReceiver.Companion.getSTATUS_FAILURE(), mStatus);
		assertTrue(mError, mError.toLowerCase().contains("password"));
		assertTrue(LocalStorage.getAuthTicket().getKey() == null);

		// The right password then stores a non-empty ticket key and the user's email.
		login("demo@example.com", "demo1234");
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
		assertFalse(LocalStorage.getAuthTicket().getKey().isEmpty());
		assertEquals("demo@example.com", LocalStorage.getUserEmail());
	}

	@Test
	public void itsForegroundNotificationIntentIsImmutable() {
		// create() runs onCreate, and the test expects it to post a foreground notification. The
		// shadow of its content PendingIntent must report the immutable flag.
		APIService service = Robolectric.buildService(APIService.class).create().get();
		assertTrue(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).isImmutable());
	}

	@Test
	public void eachRequestGetsItsOwnId() {
		// Two requests with identical empty bundles must still get different ids.
		long first = APIService.Companion.createRequest(MyleApplication.instance, new Bundle());
		assertNotEquals(first, APIService.Companion.createRequest(MyleApplication.instance, new Bundle()));
	}

	@Test
	public void theServicesThreadEndsWithIt() throws Exception {
		// Each service instance owns exactly one thread named "APIService". destroy ends that
		// thread, but not at once, so the last check polls instead of asserting.
		long before = serviceThreads();
		ServiceController<APIService> service = Robolectric.buildService(APIService.class).create();
		assertEquals(before + 1, serviceThreads());
		service.destroy();
		support.await(() -> serviceThreads() == before);
	}

	/**
	 * Counts live threads by name across the whole JVM. A thread left over from another test is
	 * counted in before as well, so only the difference matters.
	 */
	private static long serviceThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("APIService")).count();
	}

	@Test
	public void registersANewAccountThatCanLogIn() throws Exception {
		// A fresh registration must be usable right away with the same email and password.
		call(() -> APIServiceHelper.INSTANCE.register("Ann", "secret1", "ann@example.com", mReceiver));
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
		login("ann@example.com", "secret1");
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
	}

	@Test
	public void syncsTheUsersDataIntoTheDatabase() throws Exception {
		// The demo account's data holds the mylet com.example.notes with the key phrase "note".
		// Only the first entry of each list is checked.
		login("demo@example.com", "demo1234");
		call(() -> APIServiceHelper.INSTANCE.syncAccount(mReceiver));
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
		call(() -> APIServiceHelper.INSTANCE.getMylets(mReceiver));
		assertEquals("com.example.notes", DBManager.get().getMyletsList().get(0).getMyletRdns());
		call(() -> APIServiceHelper.INSTANCE.getKeyPhrases(mReceiver));
		assertEquals("note", DBManager.get().getKeyPhrases("com.example.notes").get(0).getKeyPhrase());
		call(() -> APIServiceHelper.INSTANCE.getRecords(mReceiver));
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
		call(() -> APIServiceHelper.INSTANCE.getAssociations(mReceiver));
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
		call(() -> APIServiceHelper.INSTANCE.sendDevice("00:11:22:33:44:55", "1.0", mReceiver));
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
	}

	@Test
	public void installsAndUninstallsAMarketMylet() throws Exception {
		login("demo@example.com", "demo1234");
		call(() -> APIServiceHelper.INSTANCE.getMarketMylets(mReceiver));
		// Ends up holding the last market mylet whose installed version id is 0, meaning not
		// installed. If every listed mylet is installed, it stays null.
		String rdns = null;
		for (com.cybedex.model.MarketMylet mylet : DBManager.get().getMarketMyletsList()) {
			if (mylet.getInstalledVersionId() == 0) rdns = mylet.getMyletRdns();
		}
		final String chosen = rdns;
		call(() -> APIServiceHelper.INSTANCE.installMarketMylet(chosen, mReceiver));
		assertNotEquals(0, installedVersion(chosen));
		call(() -> APIServiceHelper.INSTANCE.uninstallMarketMylet(chosen, mReceiver));
		assertEquals(0, installedVersion(chosen));
	}

	/**
	 * Looks the mylet up in the refreshed market list and returns -1 when no entry has that rdns.
	 */
	private static int installedVersion(String rdns) {
		for (com.cybedex.model.MarketMylet mylet : DBManager.get().getMarketMyletsList()) {
			if (mylet.getMyletRdns().equals(rdns)) return mylet.getInstalledVersionId();
		}
		return -1;
	}

	@Test
	public void listsPlansAndSubscribingStaysUnpaid() throws Exception {
		login("demo@example.com", "demo1234");
		call(() -> APIServiceHelper.INSTANCE.getStripePlans(mReceiver));
		assertFalse(DBManager.get().getSubscriptionPlans().isEmpty());
		// The subscription is requested with a null second argument. The resync that follows must
		// still show the status "unpaid" and zero allowed transactions.
		call(() -> APIServiceHelper.INSTANCE.subscribeToPlan("basic", null, mReceiver));
		call(() -> APIServiceHelper.INSTANCE.syncAccount(mReceiver));
		assertEquals("unpaid", LocalStorage.getAccount().getSubscription().getStatus());
		assertEquals(0, LocalStorage.getAccount().getAllowedTrxCount());
	}

	@Test
	public void ticketRules() throws Exception {
		// With no login there is no ticket, so the sync fails with TYPE_ERROR_INVALID_TOKEN.
		call(() -> APIServiceHelper.INSTANCE.syncAccount(mReceiver));
		assertEquals(APIResultReceiver.Companion.getSTATUS_FAILURE(), mStatus);
		assertEquals(APIService.TYPE_ERROR_INVALID_TOKEN, mErrorCode);

		// A short ticket lifetime plus a local time offset of -3600 puts the client clock far off.
		// The sync must still succeed, get a new ticket id and bring the stored offset back under
		// 60 in magnitude.
		support.cloud.setTicketLifetime(60000);
		login("demo@example.com", "demo1234");
		String first = LocalStorage.getAuthTicket().getId();
		LocalStorage.saveTimeOffset(-3600);
		call(() -> APIServiceHelper.INSTANCE.syncAccount(mReceiver));
		assertEquals(APIResultReceiver.Companion.getSTATUS_SUCCESS(), mStatus);
		assertNotEquals(first, LocalStorage.getAuthTicket().getId());
		assertTrue(Math.abs(LocalStorage.getTimeOffset()) < 60);

		// The old tickets are revoked and the local one is cleared, so the login gets a fresh
		// ticket. Revoking again makes the sync's renewal fail, and the server's "Invalid grant"
		// text is stored as the unauthorized-user error.
		support.cloud.revokeTickets("demo@example.com");
		LocalStorage.setAuthTicket(null);
		login("demo@example.com", "demo1234");
		support.cloud.revokeTickets("demo@example.com");
		call(() -> APIServiceHelper.INSTANCE.syncAccount(mReceiver));
		assertEquals("Invalid grant", LocalStorage.getErrorUnauthorizedUser());
	}
}
