/*
 * Tests registration from the login screen: a complete sign-up that creates a trial account on the
 * server and locally, the alert and focus each invalid field gives, and refusal when offline or
 * when the email is taken. filledIn opens the form through the login screen and fills all eight
 * fields in FIELDS order with valid values, so each case can change a single field. alert() reads
 * the current alert and closes it, asserting it was showing before and closed after.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register from the login screen. */
public class RegistrationJobTest extends JobTest {

	/**
	 * The case table indexes this array and filledIn's values line up with it, so its order
	 * matters.
	 */
	private static final int[] FIELDS = { R.id.userId1, R.id.userId2, R.id.password1, R.id.password2, R.id.firstName,
			R.id.lastName, R.id.contactNo, R.id.secretAnswer };

	/** The registration screen, opened from the login screen and filled in with valid values. */
	private static RegistrationActivity filledIn(String email) throws Exception {
		launch(LoginActivity.class, new Intent(Routes.loginActivityName)).register(null);
		RegistrationActivity registration = next();
		String[] values = { email, email, PASSWORD, PASSWORD, "Ann", "Shop", "5550100200", "blue" };
		for (int i = 0; i < FIELDS.length; i++) {
			set(registration, FIELDS[i], values[i]);
		}
		return registration;
	}

	/** The message of the alert shown, which the user then closes with its OK button. */
	private static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void registerCreatesTrialAccountAndOpensMain() throws Exception {
		// The nanoTime suffix keeps the email new on the server on every run.
		String email = "new" + System.nanoTime() + "@mail.example";
		RegistrationActivity registration = filledIn(email);
		Spinner currencies = (Spinner) view(registration, R.id.currencies);
		// Position 2 of the currency spinner is EUR.
		currencies.setSelection(2);
		assertEquals("EUR", currencies.getSelectedItem());
		network(true);
		registration.register(null);
		idle();
		String server = new String(Files.readAllBytes(new File(serverData(), "accounts/" + email + "/account.xml").toPath()), "UTF-8");
		assertTrue(server, server.contains("currency=\"EUR\"") && server.contains("cycle=\"TRIALFREE\""));
		assertEquals(email, accountValue("emailId"));
		assertEquals("TRIALFREE", accountValue("paymentMode"));
		assertEquals("LOGGEDIN", accountValue("loginStatus"));
		assertTrue(lastEmail(), lastEmail().startsWith("To: " + email + "\nType: REGISTRATION"));
		// The registration email must carry neither the password nor the secret answer.
		assertFalse(lastEmail(), lastEmail().contains(PASSWORD) || lastEmail().contains("blue"));
		assertEquals(MainActivity.class, next().getClass());
	}

	@Test
	public void eachFailedFieldCheckShowsItsAlertAndFocusesItsField() throws Exception {
		RegistrationActivity registration = filledIn(EMAIL);
		// Each row is field index, value put there, expected message and field expected focused.
		// Email mismatch focuses the first email field; both a bad and a mismatched second
		// password focus the first password field.
		Object[][] cases = { { 0, "shop", R.string.enterValidEmail, R.id.userId1 },
				{ 1, "shop", R.string.enterValidEmail, R.id.userId2 },
				{ 1, "other@mail.example", R.string.emailsDontMarch, R.id.userId1 },
				{ 2, "abc12", R.string.enterValidPassword, R.id.password1 },
				{ 3, "abc12", R.string.enterValidPassword, R.id.password1 },
				{ 4, "A", R.string.enterFirstName, R.id.firstName },
				{ 5, "S", R.string.enterLastName, R.id.lastName },
				{ 6, "555010", R.string.enterContactNumber, R.id.contactNo },
				{ 7, " ", R.string.enterSecretAnswer, R.id.secretAnswer },
				{ 3, "secret2", R.string.passwordsDontMarch, R.id.password1 } };
		for (Object[] c : cases) {
			int field = (Integer) c[0];
			// The valid value is kept and put back after each case, so only one field is wrong at
			// a time.
			String kept = text(registration, FIELDS[field]);
			set(registration, FIELDS[field], (String) c[1]);
			// Focus starts on another field, so the check after register proves register moved it.
			view(registration, c[3].equals(R.id.userId1) ? R.id.secretAnswer : R.id.userId1).requestFocus();
			registration.register(null);
			assertEquals(registration.getString((Integer) c[2]), alert());
			assertTrue(view(registration, (Integer) c[3]).isFocused());
			set(registration, FIELDS[field], kept);
		}
		assertEquals(null, nextIntent());
	}

	@Test
	public void offlineOrTakenEmailIsRefused() throws Exception {
		// A server account with the form's email makes the online attempt fail.
		serverAccount(EMAIL, PASSWORD, "31/12/2099");
		RegistrationActivity registration = filledIn(EMAIL);
		network(false);
		registration.register(null);
		// Offline the connect alert comes first and nothing reaches the server.
		assertEquals("Please connect to the internet and try again!", alert());
		network(true);
		registration.register(null);
		idle();
		// The server's refusal shows in the text view, wrapped in the registration failed text.
		assertEquals("Registration failed due to " + registration.getString(R.string.dsrUserAlreadyExists)
				+ ". Please try again.", text(registration, R.id.idTextView));
		assertEquals(null, nextIntent());
	}
}
