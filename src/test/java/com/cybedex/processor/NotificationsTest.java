/*
 * Checks the notifications raised when the cloud answers an upload with a record status, and the
 * transaction-use notification from MyleApplication.showNotification. A record notification uses
 * the record's cloud id, cast to int, as its id, so the tests look it up by that id. The usage
 * notification uses id -1.
 */
package com.cybedex.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cybedex.CloudTestSupport;
import com.cybedex.MyleApplication;
import com.cybedex.UI.AccountActivity;
import com.cybedex.UI.RecordDetailsActivity;
import com.cybedex.model.Record;
import com.cybedex.storage.DBManager;
import com.cybedex.storage.LocalStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** Record statuses from the cloud and high transaction use are notified, as the switches allow. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	@Rule public CloudTestSupport cloud = new CloudTestSupport();
	@Rule public SpeechTestSupport speech = new SpeechTestSupport();

	private final NotificationManager mManager = (NotificationManager) MyleApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The shadow keeps every notification posted through mManager, so lookups by id and size can
	 * be checked.
	 */
	private final ShadowNotificationManager mNotifications = shadowOf(mManager);

	/**
	 * Queues a new record, waits until it has a cloud id and returns a fresh copy read back from
	 * the database.
	 */
	private Record upload() throws Exception {
		new ActionProcessor().processNewRecord(SpeechTestSupport.recordFile("hello world", 8000), System.currentTimeMillis(), 3, null, null, null);
		final long id = DBManager.get().getFullRecordsList().get(0).getRecordId();
		cloud.await(() -> DBManager.get().getRecordById(id).welreZaRecordId() > 0);
		return DBManager.get().getRecordById(id);
	}

	@Test
	public void aRecordStatusOpensTheRecordUnlessItsSwitchIsOff() throws Exception {
		SpeechTestSupport.login(cloud);
		// unpaid: the cloud answers the upload with status 1001, an unrecognised record
		Record record = upload();
		Notification notification = mNotifications.getNotification((int) record.welreZaRecordId());
		assertEquals("The record was not recognized: all the transactions of the plan are used",
				notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content PendingIntent keeps the Intent it launches. Building
		// RecordDetailsActivity from that Intent must leave the activity running, not finishing.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RecordDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(RecordDetailsActivity.class, opened).setup().get().isFinishing());

		// With this switch off, the next upload posts nothing under its cloud id.
		LocalStorage.saveNotificationUnrecognizedRecord(false);
		record = upload();
		assertNull(mNotifications.getNotification((int) record.welreZaRecordId()));
	}

	@Test
	public void aLaterUploadBringsOnlyItsOwnStatus() throws Exception {
		SpeechTestSupport.login(cloud);
		Record first = upload();
		// Clearing all notifications first shows that the second upload posts only its own status
		// and does not repost the first record's status.
		mManager.cancelAll();
		Record second = upload();
		assertNotNull(mNotifications.getNotification((int) second.welreZaRecordId()));
		assertNull(mNotifications.getNotification((int) first.welreZaRecordId()));
	}

	@Test
	public void usingAllTheTransactionsNotifiesOnceUntilTheUseDrops() throws Exception {
		// A use of 100 posts id -1, which opens AccountActivity. A second 100 posts nothing.
		// Dropping to 40 re-arms it, so the next 100 posts again.
		MyleApplication.showNotification(100d);
		Notification notification = mNotifications.getNotification(-1);
		assertEquals(AccountActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		mManager.cancelAll();
		MyleApplication.showNotification(100d);
		assertEquals(0, mNotifications.size());
		MyleApplication.showNotification(40d);
		MyleApplication.showNotification(100d);
		assertEquals(1, mNotifications.size());
	}
}
