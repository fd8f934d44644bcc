/*
 * Runs online sync and online backup end to end, each test logging in with its own account email.
 * Server entries are written as XML files into the account's folder under serverData(), pictures
 * beside them under images named by day and number, and the tests then check both the local sales
 * table and those files. Local records and photos are made with PhotoJobsTest's helpers under the
 * camera shadows declared on the class. syncOnline() switches the network on before starting the
 * sales screen's sync, and idle() lets that work run before the checks.
 */
package com.garleno.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;

import com.garleno.android.db.DSRSQLiteDatabase;
import com.garleno.util.DateUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Online sync and online backup, each test with its own server account. Local
 * records are entered and photographed through the app (PhotoJobsTest's helpers); server entries
 * are written to the server stand-in's files.
 */
@Config(shadows = { PhotoJobsTest.DeviceSurface.class, PhotoJobsTest.DeviceCamera.class })
public class SyncBackupJobsTest extends JobTest {

	private static File home(String email) {
		// The account's folder on the server side, holding its entries and images.
		return new File(serverData(), "accounts/" + email);
	}

	private static String key(Date day) {
		// Day key used in server file names: entries/yyyyMMdd.xml, and images/yyyyMMdd_1.jpg for
		// the first picture.
		return new SimpleDateFormat("yyyyMMdd").format(day);
	}

	/** An entry on the server, with its first picture when one is given. */
	private static void serverEntry(String email, Date day, String createdAt, byte[] picture) throws Exception {
		new File(home(email), "entries").mkdirs();
		// Fixed amounts 50, 5 and 4 mark server entries, so a local taxableIncome of 50.0 shows
		// the server's copy was taken; firstPhoto is true only when a picture is given. createdAt
		// decides which side is newer: the tests pass an early time so a record made during the
		// test wins, or a far-future one so the server's copy does.
		Files.write(new File(home(email), "entries/" + key(day) + ".xml").toPath(), ("<entry date=\"" + DateUtils.formatSlash(day)
				+ "\" currency=\"USD\" taxableSales=\"50.0\" nonTaxableSales=\"5.0\" taxCollected=\"4.0\" firstPhoto=\""
				+ (picture != null) + "\" secondPhoto=\"false\" createdAt=\"" + createdAt + "\"/>").getBytes());
		if (picture != null) {
			new File(home(email), "images").mkdirs();
			Files.write(new File(home(email), "images/" + key(day) + "_1.jpg").toPath(), picture);
		}
	}

	/** Online sync from the sales menu, with the internet on. */
	private static void syncOnline() throws Exception {
		network(true);
		launch(SalesActivity.class, new Intent(Routes.salesActivityName)).onlineSync(null);
		idle();
	}

	@Test
	public void syncPromptAfterLoginOnNewDeviceStoresServerEntries() throws Exception {
		String email = "newdevice@photos.example";
		Date day = daysAgo(3);
		// A small 32 by 24 JPEG whose bytes must arrive unchanged.
		byte[] picture = PhotoJobsTest.jpeg(32, 24);
		serverAccount(email, PASSWORD, "31/12/2099");
		serverEntry(email, day, "01/01/2026 10:00:00", picture);

		// Logging into an account new on this device shows a sync prompt; accepting it runs the
		// sync.
		login(email, PASSWORD);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.onlineSyncTaskTitle), shadowOf(prompt).getTitle());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("50.0", PhotoJobsTest.local(day, "taxableIncome"));
		assertEquals("true", PhotoJobsTest.local(day, "hasImage1"));
		assertArrayEquals(picture, PhotoJobsTest.photo(day, 1));
		// The sync's progress dialog ends at 100.
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
	}

	@Test
	public void syncFromSalesMenuStoresNewerServerEntriesAndUploadsNewerLocalOnes() throws Exception {
		String email = "sync@photos.example";
		Date today = DateUtils.parseTodayLong(), day = daysAgo(2);
		byte[] shot = PhotoJobsTest.jpeg(64, 48), picture = PhotoJobsTest.jpeg(32, 24);
		// A local record for today with a photo, not yet backed up; the server has an older entry
		// for today without a picture and one two days ago with a picture.
		PhotoJobsTest.newRecord(PhotoJobsTest.loggedInAs(email));
		PhotoJobsTest.photograph(shot, false).savePicture(null);
		serverEntry(email, today, "01/01/2026 10:00:00", null);
		serverEntry(email, day, "01/01/2026 10:00:00", picture);

		syncOnline();

		// Sync goes both ways: the server's day is stored locally with its picture, and today's
		// newer local record is uploaded with its photo and marked backed up.
		assertArrayEquals(picture, PhotoJobsTest.photo(day, 1));
		assertEquals("true", PhotoJobsTest.local(day, "hasImage1"));
		assertArrayEquals(shot, Files.readAllBytes(new File(home(email), "images/" + key(today) + "_1.jpg").toPath()));
		assertTrue(new String(Files.readAllBytes(new File(home(email), "entries/" + key(today) + ".xml").toPath())).contains("firstPhoto=\"true\""));
		assertEquals("true", PhotoJobsTest.local(today, "serverBackedUp"));
	}

	@Test
	public void syncReplacesALocalRecordWithTheServersNewerOne() throws Exception {
		String email = "newer@photos.example";
		Date today = DateUtils.parseTodayLong();
		PhotoJobsTest.newRecord(PhotoJobsTest.loggedInAs(email));
		serverEntry(email, today, "01/01/2099 10:00:00", null);

		syncOnline();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DSRSQLiteDatabase.salesTable,
				new String[] { "taxableIncome" }, "salesDate=?", new String[] { DateUtils.formatSlash(today) }, null)) {
			// The server's newer record replaces the local one rather than being added beside it,
			// so the day keeps one row.
			assertEquals(1, c.getCount());
		}
		assertEquals("50.0", PhotoJobsTest.local(today, "taxableIncome"));
	}

	@Test
	public void syncUploadsLocalRecordsWhenTheServerHasNone() throws Exception {
		String email = "emptyserver@photos.example";
		Date today = DateUtils.parseTodayLong();
		PhotoJobsTest.newRecord(PhotoJobsTest.loggedInAs(email));
		File entry = new File(home(email), "entries/" + key(today) + ".xml");
		// newRecord has already uploaded today's entry, so it is deleted to leave the server with
		// none.
		assertTrue(entry.delete());

		syncOnline();
		assertTrue(entry.exists());
	}

	@Test
	public void syncKeepsNoPartOfAPictureWhoseDownloadBreaksOff() throws Exception {
		String email = "cut@photos.example";
		Date day = daysAgo(4);
		serverEntry(email, day, "01/01/2026 10:00:00", PhotoJobsTest.jpeg(32, 24));
		PhotoJobsTest.loggedInAs(email);
		// A picture server whose connection breaks off after the first 10 bytes of a picture
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			// Status 200 with length 0 makes this HTTP server send a chunked body with no declared
			// length, so the client cannot tell the body is short.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[10]);
			ex.getResponseBody().flush();
			// Throwing from the handler ends the exchange mid-body, so the client's stream breaks
			// after the 10 bytes.
			throw new IOException("connection lost");
		});
		cut.start();
		String pictures = System.getProperty("dsr.pictures.url");
		// Pictures are fetched from the URL in the dsr.pictures.url system property; it points at
		// this server only for the sync and is put back afterwards, even when the sync throws.
		System.setProperty("dsr.pictures.url", "http://127.0.0.1:" + cut.getAddress().getPort());
		try {
			syncOnline();
		} finally {
			System.setProperty("dsr.pictures.url", pictures);
		}
		DSRApplication app = AbstractDSRActivity.getApp();
		// No photo file for the day is kept from the ten bytes received.
		assertFalse(app.getPhotoFile(app.getDailySales().get(day), 1).exists());
	}

	@Test
	public void backupUploadsPendingRecordsOfThePeriodWithPhotos() throws Exception {
		String email = "backup@photos.example";
		Date today = DateUtils.parseTodayLong();
		byte[] shot = PhotoJobsTest.jpeg(64, 48);
		PhotoJobsTest.newRecord(PhotoJobsTest.loggedInAs(email));
		PhotoJobsTest.photograph(shot, false).savePicture(null);
		// The new record with its photo is pending, not yet backed up.
		assertEquals("false", PhotoJobsTest.local(today, "serverBackedUp"));

		network(true);
		ReportsActivity reports = launch(ReportsActivity.class, new Intent(Routes.reportsActivityName));
		reports.backupOnline(null);
		// The positive choice backs up a period that includes today's record.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(shot, Files.readAllBytes(new File(home(email), "images/" + key(today) + "_1.jpg").toPath()));
		assertEquals("true", PhotoJobsTest.local(today, "serverBackedUp"));

		// Nothing is pending any more.
		reports.backupOnline(null);
		// The negative choice is this month; with today's record already backed up, the toast
		// reports nothing to do and ends with the period's name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.alreadyBackedUp) + "THISMONTH"));
	}

	@Test
	public void offlineSyncAndBackupAskForTheInternet() throws Exception {
		PhotoJobsTest.loggedInAs("offline@photos.example");
		network(false);

		launch(SalesActivity.class, new Intent(Routes.salesActivityName)).onlineSync(null);
		// Sync checks the network before doing anything and shows the offline alert.
		assertEquals("Please connect to the internet and try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		ReportsActivity reports = launch(ReportsActivity.class, new Intent(Routes.reportsActivityName));
		reports.backupOnline(null);
		// Backup checks only after a period is chosen, here with the neutral button, and then
		// shows the same alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("Please connect to the internet and try again!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
