/*
 * Tests the reminder screen that writes weekly recurring events into the calendar provider.
 * CalendarHost is registered under the com.android.calendar authority: queries return one row per
 * calendar with ids 1 up to calendars, and inserts are kept in events or reminders by path with
 * returned ids of 100 plus the list's size. Tests tick day checkboxes, call saveReminder and check
 * the inserted values and the remindersEnabled account value.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Weekly reminders in the host's calendar provider. */
public class ReminderJobTest extends JobTest {

	/** The host's calendar provider, holding the given number of calendars. */
	public static class CalendarHost extends ContentProvider {
		/**
		 * Number of rows query returns; 0 gives the no-calendar case.
		 */
		int calendars = 1;
		final List<ContentValues> events = new ArrayList<>();
		final List<ContentValues> reminders = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Each row is the id and EMAIL, so it fits a two-column projection; selection,
			// arguments and order are ignored.
			for (int id = 1; id <= calendars; id++)
				cursor.addRow(new Object[] { id, EMAIL });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The /events path files the values as an event; every other path goes to reminders.
			List<ContentValues> table = uri.getPath().equals("/events") ? events : reminders;
			table.add(values);
			// Ids count from 101 in each list, so the first event is 101 and the second 102, which
			// the EVENT_ID check expects.
			return ContentUris.withAppendedId(uri, 100 + table.size());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void saveReminderAddsAWeeklyEventWithAnAlertPerCalendar() throws Exception {
		CalendarHost host = Robolectric.setupContentProvider(CalendarHost.class, "com.android.calendar");
		// Two calendars give one event and one alert per calendar.
		host.calendars = 2;
		loggedIn().finish();
		ReminderActivity reminder = launch(ReminderActivity.class, new Intent(ReminderActivity.class.getName()));
		((CheckBox) view(reminder, R.id.monday)).setChecked(true);
		((CheckBox) view(reminder, R.id.wednesday)).setChecked(true);
		reminder.saveReminder(null);

		assertEquals(2, host.events.size());
		for (int i = 0; i < 2; i++) {
			ContentValues event = host.events.get(i);
			// Calendar ids follow query order, 1 then 2.
			assertEquals(i + 1L, (long) event.getAsLong(Events.CALENDAR_ID));
			// Monday and Wednesday ticked give BYDAY=MO,WE.
			assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", event.getAsString(Events.RRULE));
			assertEquals(1, (int) event.getAsInteger(Events.HAS_ALARM));
			ContentValues alert = host.reminders.get(i);
			// Each alert points at its event's returned id, 101 or 102, and fires 5 minutes before
			// by the alert method.
			assertEquals(101L + i, (long) alert.getAsLong(Reminders.EVENT_ID));
			assertEquals(5, (int) alert.getAsInteger(Reminders.MINUTES));
			assertEquals(Reminders.METHOD_ALERT, (int) alert.getAsInteger(Reminders.METHOD));
		}
		assertEquals("true", accountValue("remindersEnabled"));
		assertEquals(MainActivity.class, next().getClass());
	}

	@Test
	public void saveReminderNeedsADayAndACalendar() throws Exception {
		CalendarHost host = Robolectric.setupContentProvider(CalendarHost.class, "com.android.calendar");
		host.calendars = 0;
		loggedIn().finish();
		ReminderActivity reminder = launch(ReminderActivity.class, new Intent(ReminderActivity.class.getName()));
		// No day ticked: an alert, and no screen is started.
		reminder.saveReminder(null);
		assertEquals(reminder.getString(R.string.selectReminderDays), alert());
		assertNull(nextIntent());

		((CheckBox) view(reminder, R.id.friday)).setChecked(true);
		reminder.saveReminder(null);
		// A day but no calendar: nothing is inserted and the flag stays unset, yet the main screen
		// still opens.
		assertEquals(reminder.getString(R.string.noCalendarsFound), alert());
		assertTrue(host.events.isEmpty());
		assertNull(accountValue("remindersEnabled"));
		assertEquals(MainActivity.class, next().getClass());
	}

	@Test
	public void saveReminderWithoutACalendarProviderEnablesNothing() throws Exception {
		loggedIn().finish();
		ReminderActivity reminder = launch(ReminderActivity.class, new Intent(ReminderActivity.class.getName()));
		((CheckBox) view(reminder, R.id.monday)).setChecked(true);
		// With no calendar provider registered the save leaves remindersEnabled unset.
		reminder.saveReminder(null);
		assertNull(accountValue("remindersEnabled"));
	}
}
