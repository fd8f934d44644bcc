/*
 * Checks that application start-up configures ACRA to report silently to a fixed mail address. It
 * also checks how logException words the error it writes to the Android log.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.util.Log;

import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/** Crash reporting set up by DSRApplication.onCreate, exceptions logged through Mint. */
public class CrashReportingTest extends JobTest {

	/**
	 * Calls logException and returns the newest log item under the heading as tag, after checking
	 * that it is an error carrying the same throwable.
	 */
	private static LogItem logged(String heading, String message, Exception e) {
		((DSRApplication) RuntimeEnvironment.getApplication()).logException(heading, message, e);
		List<LogItem> logs = ShadowLog.getLogsForTag(heading);
		LogItem item = logs.get(logs.size() - 1);
		assertEquals(Log.ERROR, item.type);
		assertSame(e, item.throwable);
		return item;
	}

	@Test
	public void onCreateSetsUpSilentAcraAndExceptionsReachTheLog() throws Exception {
		assertNotNull(ACRA.getErrorReporter());
		assertEquals(ReportingInteractionMode.SILENT, ACRA.getConfig().mode());
		assertEquals("crash-reports@mail.example", ACRA.getConfig().mailTo());

		Exception failure = new IllegalStateException("failed");
		assertEquals("sync", logged("Reports", "sync", failure).msg);
		// When the message equals the heading, the logged text is empty; once logged in, the text
		// is prefixed with the account email and a space.
		assertEquals("", logged("Reports", "Reports", failure).msg);
		loggedIn();
		assertEquals(EMAIL + " sync", logged("Reports", "sync", failure).msg);
	}
}
