/*
 * Drives the login-screen activities end to end against the local test server that JobTest starts.
 * Each test fills fields, calls an activity's click handler with a null view and runs the main
 * looper. It then checks what followed: status text, toasts, dialogs, the stored account row, mail
 * in the server's outbox, or the next started intent.
 */
package com.garleno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, forgot password, feedback and share the app from the login screen. */
public class LoginJobsTest extends JobTest {

	private static LoginActivity loginScreen() {
		return launch(LoginActivity.class, new Intent(Routes.loginActivityName));
	}

	/**
	 * Returns the status text the login screen shows once the attempt has run on the main looper.
	 */
	private static String attempt(LoginActivity login, String email, String password) {
		set(login, R.id.userId, email);
		set(login, R.id.password, password);
		login.login(null);
		idle();
		return text(login, R.id.idTextView);
	}

	@Test
	public void loginOnNewDeviceSavesAccountAndOffersSync() throws Exception {
		// A first login on this device is expected to offer an online sync and to store the
		// account as logged in.
		MainActivity main = loggedIn();
		assertEquals(main.getString(R.string.onlineSyncTaskTitle),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(EMAIL, accountValue("emailId"));
		assertEquals("LOGGEDIN", accountValue("loginStatus"));
	}

	@Test
	public void loginRefusals() throws Exception {
		serverAccount(EMAIL, PASSWORD, "31/12/2099");
		serverAccount("old@mail.example", PASSWORD, "01/01/2020");
		LoginActivity login = loginScreen();
		assertEquals(login.getString(R.string.dsrServerAuthentication), attempt(login, EMAIL, "wrong1"));
		// The expired licence is shown as this literal text, while the bad email and the blank
		// password only raise toasts.
		assertEquals("licence has Expired", attempt(login, "old@mail.example", PASSWORD));
		attempt(login, "not-an-email", PASSWORD);
		assertTrue(ShadowToast.showedToast(login.getString(R.string.enterValidEmail)));
		attempt(login, EMAIL, " ");
		assertTrue(ShadowToast.showedToast(login.getString(R.string.enterValidPassword)));
		assertEquals(null, nextIntent());
	}

	@Test
	public void refusedLoginSoundThreadEnds() throws Exception {
		serverAccount(EMAIL, PASSWORD, "31/12/2099");
		attempt(loginScreen(), EMAIL, "wrong1");
		// The refusal's sound plays on its own thread while logged out; that thread must end.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().equals("PlaybackThread")) {
				// Waits up to 250 × 20 ms, about five seconds, for each playback thread to finish.
				for (int i = 0; i < 250 && thread.isAlive(); i++) {
					Thread.sleep(20);
				}
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void serverDownFallsBackToStoredAccount() throws Exception {
		// Finishing after a login leaves the account stored on the device for the offline attempts
		// below.
		loggedIn().finish();
		String port = System.getProperty("dsr.server.port");
		// Port 0 picks a free port, and the socket closes again at once, so connections to that
		// port are refused.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("dsr.server.port", String.valueOf(closed.getLocalPort()));
		}
		try {
			LoginActivity login = loginScreen();
			assertEquals(login.getString(R.string.dsrInternetSocketException), attempt(login, EMAIL, "wrong1"));
			// With the server unreachable, the wrong password gets the socket error, while the
			// right one is accepted against the stored account with no status text.
			assertEquals("", attempt(login, EMAIL, PASSWORD));
			assertEquals(MainActivity.class, next().getClass());
		} finally {
			// System properties outlive the test, so the real port is put back even when an
			// assertion fails.
			System.setProperty("dsr.server.port", port);
		}
	}

	@Test
	public void forgotPasswordEmailsItAndReturnsToLogin() throws Exception {
		loggedIn().finish();
		loginScreen().emailPassword(null);
		ForgotPasswordActivity forgot = next();
		assertEquals(EMAIL, text(forgot, R.id.userId));
		set(forgot, R.id.contactNo, "555 0100");
		set(forgot, R.id.secretAnswer, "Blue");
		// The spaced contact number and the capitalised answer set above are still expected to
		// match the stored account's values.
		network(true);
		forgot.emailPassword(null);
		idle();
		assertTrue(lastEmail(), lastEmail().startsWith("To: " + EMAIL + "\nType: EMAILPASSWORD"));
		assertTrue(lastEmail().contains(PASSWORD));
		assertEquals(LoginActivity.class, next().getClass());
	}

	@Test
	public void forgotPasswordRefusals() throws Exception {
		loggedIn().finish();
		ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class, new Intent(Routes.forgotPasswordActivityName));
		// Records the outbox before the refusals, so the check below shows that none of them sent
		// an email.
		String outbox = lastEmail();
		Object[][] cases = { { "", "blue", R.string.enterContactNumnber }, { "5550100", "", R.string.enterSecretAnswer },
				{ "5550199", "blue", R.string.invlidContactNoOrSecretAnswer } };
		for (Object[] c : cases) {
			set(forgot, R.id.contactNo, (String) c[0]);
			set(forgot, R.id.secretAnswer, (String) c[1]);
			forgot.emailPassword(null);
			assertTrue(ShadowToast.showedToast(forgot.getString((Integer) c[2])));
		}
		// The secret answer from the last case is still in place, so only the missing network
		// stops this attempt.
		network(false);
		set(forgot, R.id.contactNo, "5550100");
		forgot.emailPassword(null);
		assertEquals("Please connect to the internet and try again!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(outbox, lastEmail());
	}

	@Test
	public void feedbackSendsEmailIntentAndGoesBack() throws Exception {
		loginScreen().feedback(null);
		FeedbackActivity feedback = next();
		set(feedback, R.id.EditTextName, "Ann Shop");
		set(feedback, R.id.EditTextEmail, EMAIL);
		set(feedback, R.id.EditTextFeedbackBody, "Nice app");
		String type = ((Spinner) view(feedback, R.id.spinnerFeedbackType)).getSelectedItem().toString();
		feedback.sendFeedback(null);
		Intent email = nextIntent();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The subject and body are expected to carry the feedback type the spinner selects by
		// default.
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(type));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains(type) && body.contains("Nice app") && body.contains("Ann Shop\n" + EMAIL));
		assertEquals(LoginActivity.class, next().getClass());
	}

	@Test
	public void shareOpensChooserWithShareText() throws Exception {
		LoginActivity login = loginScreen();
		login.share(null);
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent, read from EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(login.getString(R.string.shareAppMessage)));
	}
}
