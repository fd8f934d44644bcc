/*
 * Adds weekly calendar events that remind the user to enter the day's sales. The user ticks
 * weekdays and picks a time. saveReminder builds a weekly recurrence rule from the ticked days and
 * loads the id of every calendar into a static list. For each calendar it inserts one event with a
 * five-minute alert, then marks reminders as enabled in the app and opens the main screen. If no
 * days are ticked, it shows a message and stays on the screen.
 */
package com.garleno.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.garleno.android.session.NotificationSound;
import com.garleno.android.session.SoundType;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ReminderActivity extends AbstractDSRActivity {

    private CheckBox mondayBox;
    private CheckBox tuesdayBox;
    private CheckBox wednesdayBox;
    private CheckBox thursdayBox;
    private CheckBox fridayBox;
    private CheckBox saturdayBox;
    private CheckBox sundayBox;

    private TimePicker reminderTimePicker;

    /**
     * Static and replaced with a fresh list on every loadCalendars call, so ids from an earlier
     * save do not carry over.
     */
    private static ArrayList<Long> calendarIds = new ArrayList<Long>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.reminder);
            refresh(savedInstanceState);
            reminderTimePicker = (TimePicker) this.findViewById(R.id.reminderTime);

            mondayBox = (CheckBox) this.findViewById(R.id.monday);
            tuesdayBox = (CheckBox) this.findViewById(R.id.tuesday);
            wednesdayBox = (CheckBox) this.findViewById(R.id.wednesday);
            thursdayBox = (CheckBox) this.findViewById(R.id.thursday);
            fridayBox = (CheckBox) this.findViewById(R.id.friday);
            saturdayBox = (CheckBox) this.findViewById(R.id.saturday);
            sundayBox = (CheckBox) this.findViewById(R.id.sunday);
            
            this.showAdBanner(AdSize.BANNER);
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("AbstractDSRActivity", ex.getMessage());
            logError("AbstractDSRActivity", "onCreate", ex);
        } catch (Throwable ew) {
            if (ew.getMessage() != null)
                Log.e("AbstractDSRActivity", ew.getMessage());
        }
    }

    public void saveReminder(View view) {
        try {
            // CalendarContract exists only from API level 14, so older devices are sent to the other screen
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                NotificationSound.play(SoundType.LOGOUT, getResources().getString(R.string.reminderNotSupported));
                goToOther();
                return;
            }
    
            boolean mon = mondayBox.isChecked();
            boolean tue = tuesdayBox.isChecked();
            boolean wed = wednesdayBox.isChecked();
            boolean thu = thursdayBox.isChecked();
            boolean fri = fridayBox.isChecked();
            boolean sat = saturdayBox.isChecked();
            boolean sun = sundayBox.isChecked();
    
            // With no day ticked, a message is shown and nothing is written.
            if (!mon && !tue && !wed && !thu && !fri && !sat && !sun) {
                showMessage(getResources().getString(R.string.selectReminderDays));
                return;
            } else {
                // With Monday, Wednesday and Friday ticked, the rule becomes
                // "FREQ=WEEKLY;BYDAY=MO,WE,FR," and the trailing comma is then cut off. Sunday,
                // when ticked, comes first.
                String rule = "FREQ=WEEKLY;BYDAY=";
    
                if (sun) {
                    rule += "SU,";
                }
                if (mon) {
                    rule += "MO,";
                }
                if (tue) {
                    rule += "TU,";
                }
                if (wed) {
                    rule += "WE,";
                }
                if (thu) {
                    rule += "TH,";
                }
                if (fri) {
                    rule += "FR,";
                }
                if (sat) {
                    rule += "SA,";
                }
    
                // Drop the trailing comma
                rule = rule.substring(0, rule.length() - 1);
    
                // One event is inserted per calendar id. loadCalendars returns false when the
                // query failed or found no calendars.
                if (loadCalendars()) {
                    // A device with several calendars gets the same reminder in each of them.
                    for (int i = 0; i < calendarIds.size(); i++) {
                        addReminderEvent(calendarIds.get(i), rule);
                    }
    
                    // The enabled flag is set in the account info and saved to the account table.
                    app.getAccountInfo().setLicenceValid(Boolean.TRUE);
                    app.updateReminders(Boolean.TRUE);
    
                    goToMain();
                    
                    // The transition applies to the activity just started by goToMain.
                    overridePendingTransition(R.anim.splash_in, R.anim.splash_out);
                    NotificationSound.play(SoundType.LOGIN, getResources().getString(R.string.remindersSucessfullySetup));
                } else {
                    // When loading fails, the user still goes to main, without the success sound;
                    // loadCalendars has already shown a message when no calendar was found.
                    goToMain();
                }
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("AbstractDSRActivity", ex.getMessage());
            logError("AbstractDSRActivity", "saveReminder", ex);
        } catch (Throwable ew) {
            if (ew.getMessage() != null)
                Log.e("AbstractDSRActivity", ew.getMessage());
        }

    }

    /**
     * Inserts one recurring event starting today at the picked time, then attaches an alert
     * reminder to it.
     */
    @SuppressLint("NewApi")
    public void addReminderEvent(long calendarId, String rrule) {

        // Starts from the current date and time; only hour and minute are replaced, so seconds and
        // milliseconds stay at their current values, and a time already past today still starts
        // today.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, reminderTimePicker.getCurrentHour());
        cal.set(Calendar.MINUTE, reminderTimePicker.getCurrentMinute());

        long timeMillis = cal.getTimeInMillis();

        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, calendarId);
        event.put(Events.TITLE, "DSR record entry reminder! ");
        event.put(Events.DESCRIPTION, "Please enter your daily sales record for today");
        event.put(Events.EVENT_LOCATION, "");
        event.put(Events.DTSTART, timeMillis);

        // 20 minutes is 20 * 60 * 1000 = 1,200,000 ms, used to set the event's end.
        long duration = 20 * 60 * 1000;

        event.put(Events.DTEND, timeMillis + duration);
        event.put(Events.STATUS, Events.STATUS_CONFIRMED);
        event.put(Events.RRULE, rrule);
        event.put(Events.HAS_ALARM, 1);
        // The device's default time zone is stored so the event keeps its local time.
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri eventsUri = Uri.parse("content://com.android.calendar/events");
        Uri eventUri = getApplicationContext().getContentResolver().insert(eventsUri, event);
        // The inserted event's id is the last segment of the returned URI; for example,
        // ".../events/42" gives 42.
        long eventID = Long.parseLong(eventUri.getLastPathSegment());

        ContentValues values = new ContentValues();
        values.put(Reminders.EVENT_ID, eventID);
        // The alert fires 5 minutes before each occurrence starts.
        values.put(Reminders.MINUTES, 5); // 5 minutes
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        Uri remindersUri = Uri.parse("content://com.android.calendar/reminders");
        getApplicationContext().getContentResolver().insert(remindersUri, values);
    }

    /**
     * Fills calendarIds with every calendar's _ID. Returns false for an empty result, and for an
     * exception, which is logged.
     */
    @SuppressLint("NewApi")
    private boolean loadCalendars() {
        try {
            String[] projection = new String[] { Calendars._ID, Calendars.ACCOUNT_NAME };

            // No selection is given, so every calendar the provider returns is included.
            Cursor calendarCursor = getContentResolver().query(Calendars.CONTENT_URI, projection, null, null, null);
            calendarIds = new ArrayList<Long>();

            while (calendarCursor.moveToNext()) {

                // Column 0 is _ID, the first entry in the projection.
                final long currentCalendarId = calendarCursor.getLong(0);

                calendarIds.add(currentCalendarId);

            }
            calendarCursor.close();

            if (calendarIds.size() == 0) {

                showMessage(getResources().getString(R.string.noCalendarsFound));
                return false;
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("AbstractDSRActivity", ex.getMessage());
            logError("AbstractDSRActivity", "calendarFound", ex);
            return false;
        } catch (Throwable ew) {
            if (ew.getMessage() != null)
                Log.e("AbstractDSRActivity", ew.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Back leads to the other-options screen, the same screen older devices are sent to.
     */
    public void back(View view) {
        goToOther();
    }
}
