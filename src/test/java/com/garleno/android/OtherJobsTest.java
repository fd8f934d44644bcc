/*
 * Tests the screens reached from the main menu's other view of a logged-in account: password
 * change, logout by button and by options menu, the about box, feedback and the default currency.
 * otherScreen and passwordScreen each call a menu action and return what next() yields, so every
 * test starts on the screen that action opened. Results are checked in three places: the server's
 * account file under serverData(), the local account values read by accountValue, and the last
 * email given by lastEmail.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.Menu;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Change password, log out, about, default currency and feedback when logged in. */
public class OtherJobsTest extends JobTest {

	/** The "other" screen, reached from the main menu after a login. */
	private static OtherActivity otherScreen() throws Exception {
		loggedIn().otherView(null);
		return next();
	}

	private static PasswordChangeActivity passwordScreen() throws Exception {
		otherScreen().changePassword(null);
		return next();
	}

	/**
	 * Fills the three password fields as old, first new and second new; changePassword then checks
	 * them together.
	 */
	private static void passwords(PasswordChangeActivity screen, String old, String new1, String new2) {
		set(screen, R.id.oldPassword, old);
		set(screen, R.id.newPassword1, new1);
		set(screen, R.id.newPassword2, new2);
	}

	@Test
	public void changePasswordOnServerAndAccountWithEmail() throws Exception {
		PasswordChangeActivity screen = passwordScreen();
		// The old password is the account's own, so the change can go through; the network is
		// switched on before the call so the server can be reached.
		passwords(screen, PASSWORD, "secret2", "secret2");
		network(true);
		screen.changePassword(null);
		idle();
		// The server's account XML is read as UTF-8 and holds the new password in its note
		// attribute.
		String server = new String(Files.readAllBytes(new File(serverData(), "accounts/" + EMAIL + "/account.xml").toPath()), "UTF-8");
		assertTrue(server, server.contains("note=\"secret2\""));
		assertEquals("secret2", accountValue("password"));
		assertTrue(lastEmail(), lastEmail().startsWith("To: " + EMAIL + "\nType: PASSWORDCHANGE"));
		// The change email names its type but must not carry the new password.
		assertFalse(lastEmail(), lastEmail().contains("secret2"));
		assertEquals(MainActivity.class, next().getClass());
	}

	@Test
	public void changePasswordFieldChecks() throws Exception {
		PasswordChangeActivity screen = passwordScreen();
		// Each row is old password, first new, second new, expected message id and the field
		// expected to take focus. abc12 is refused in whichever field it is put, and the last
		// row's well-formed but wrong old password is refused with the server authentication
		// message.
		Object[][] cases = { { "abc12", "secret2", "secret2", R.string.enterOldPassword, R.id.oldPassword },
				{ PASSWORD, "abc12", "secret2", R.string.enterNewPassword, R.id.newPassword1 },
				{ PASSWORD, "secret2", "abc12", R.string.enterNewPassword, R.id.newPassword2 },
				{ PASSWORD, "secret2", "secret3", R.string.passwordsDontMarch, R.id.newPassword1 },
				{ "secret9", "secret2", "secret2", R.string.dsrServerAuthentication, R.id.oldPassword } };
		for (Object[] c : cases) {
			passwords(screen, (String) c[0], (String) c[1], (String) c[2]);
			// Focus starts away from the expected field, on the second new field for old-password
			// cases and on the old field otherwise, so the isFocused check proves changePassword
			// moved it.
			view(screen, c[4].equals(R.id.oldPassword) ? R.id.newPassword2 : R.id.oldPassword).requestFocus();
			screen.changePassword(null);
			// Field errors show in the screen's text view, not in a dialog.
			assertEquals(screen.getString((Integer) c[3]), text(screen, R.id.idTextView));
			assertTrue(view(screen, (Integer) c[4]).isFocused());
		}
		passwords(screen, PASSWORD, "secret2", "secret2");
		// Offline, valid fields give the connect alert instead, the stored password stays the old
		// one and no screen is started.
		network(false);
		screen.changePassword(null);
		assertEquals("Please connect to the internet and try again!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(PASSWORD, accountValue("password"));
		assertEquals(null, nextIntent());
	}

	@Test
	public void logoutEndsSessionAndNextStartShowsLogin() throws Exception {
		MainActivity main = loggedIn();
		main.logout(null);
		idle();
		// Logout stores LOGGEDOUT as loginStatus, posts notification 1 with the loggedOff text,
		// finishes the main screen and makes a fresh start land on login.
		assertEquals("LOGGEDOUT", accountValue("loginStatus"));
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The text is read from the android.text extra, where a notification builder puts its
		// content text.
		assertEquals(main.getString(R.string.loggedOff),
				shadowOf(manager).getNotification(1).extras.getCharSequence("android.text").toString());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class, StartAppTest.startApp().getClass());
	}

	@Test
	public void optionsMenuShowsAboutAndLogsOut() throws Exception {
		OtherActivity other = otherScreen();
		// Items are checked by index, about at 0 and logout at 1, so reordering the menu breaks
		// this test.
		Menu menu = shadowOf(other).getOptionsMenu();
		assertEquals(other.getString(R.string.aboutMenu), menu.getItem(0).getTitle());
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith(other.getString(R.string.dsrFeatures)));
		assertEquals(other.getString(R.string.logoutMenu), menu.getItem(1).getTitle());
		menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
		idle();
		assertEquals("LOGGEDOUT", accountValue("loginStatus"));
		assertTrue(other.isFinishing());
	}

	@Test
	public void feedbackWhenLoggedInGoesBackToOtherScreen() throws Exception {
		// Feedback opened while logged in sends an ACTION_SEND intent and then returns to the
		// other screen.
		otherScreen().feedback(null);
		FeedbackActivity feedback = next();
		feedback.sendFeedback(null);
		assertEquals(Intent.ACTION_SEND, nextIntent().getAction());
		assertEquals(OtherActivity.class, next().getClass());
	}

	@Test
	public void defaultCurrencyChangesAndIsSaved() throws Exception {
		OtherActivity other = otherScreen();
		// The change takes two dialogs: a confirm prompt whose positive button opens a second
		// dialog holding the currency spinner and its change button.
		other.changeCurrency(null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(other.getString(R.string.changeCurrencyDialogTitle), shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner currencies = dialog.findViewById(R.id.currencies);
		// Position 3 of the spinner is GBP; the assert catches a reordered list before the save.
		currencies.setSelection(3);
		assertEquals("GBP", currencies.getSelectedItem());
		dialog.findViewById(R.id.ChangeCurrencyButton).performClick();
		// The change button closes the dialog, stores the code as defaultCurrency and updates the
		// app's currency symbol.
		assertFalse(dialog.isShowing());
		assertEquals("GBP", accountValue("defaultCurrency"));
		assertEquals("\u00A3", AbstractDSRActivity.getApp().getCurrencySymbol());
	}
}
