package com.garleno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.garleno.util.DateUtils;

import dsrstub.DsrServer;

/**
 * Base of the job tests: the server stand-in on a free local port with the app's settings pointed
 * at it, a fresh process state for each test, and navigation the way Android does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	public static final String EMAIL = "shop@mail.example";
	public static final String PASSWORD = "secret1";

	/** The server's data folder: accounts, entries, images and the email outbox. */
	protected static File serverData() {
		return new File(System.getProperty("dsr.test.data"));
	}

	@Before
	public void setUpProcess() throws Exception {
		synchronized (System.class) {
			if (System.getProperty("dsr.test.data") == null) {
				File data = Files.createTempDirectory("dsrserver").toFile();
				int port = DsrServer.start(0, data).getAddress().getPort();
				System.setProperty("dsr.server.host", "127.0.0.1");
				System.setProperty("dsr.server.port", String.valueOf(port));
				System.setProperty("dsr.pictures.url", "http://127.0.0.1:" + port);
				System.setProperty("dsr.taxrates.url", "http://127.0.0.1:" + port);
				System.setProperty("dsr.test.data", data.getPath());
			}
		}
		// A new process on Android: the application's static caches start empty.
		for (Class<?> c : new Class<?>[] { DSRApplication.class, AbstractDSRActivity.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		RuntimeEnvironment.getApplication().onCreate();
		// Background work runs at once on the calling thread; its results post to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Writes an account to the server stand-in, whose licence ends on the given day (dd/MM/yyyy). */
	protected static void serverAccount(String email, String password, String licenceEnd) throws Exception {
		File dir = new File(serverData(), "accounts/" + email);
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "account.xml"))) {
			w.write("<dsr><customer firstName=\"Ann\" lastName=\"Shop\" label=\"5550100\" currency=\"USD\" tag=\"blue\" reference=\""
					+ email + "\" note=\"" + password + "\"/><range start=\"01/01/2026 00:00:00\" end=\"" + licenceEnd
					+ "\" cycle=\"TRIALFREE\"/></dsr>\n");
		}
	}

	/** Runs the main looper until nothing is left to do now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds an activity and takes it through create, start and resume. */
	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next started intent, or null. */
	protected static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Resolves the next started intent as Android would, and builds that activity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() throws Exception {
		Intent intent = nextIntent();
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return (T) launch((Class<Activity>) Class.forName(info.activityInfo.name), intent);
	}

	/** Logs in through the login screen and returns the screen it opens. */
	protected static <T extends Activity> T login(String email, String password) throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent(Routes.loginActivityName));
		set(login, R.id.userId, email);
		set(login, R.id.password, password);
		login.login(null);
		idle();
		return next();
	}

	/** Logs in a registered account with a licence in force and returns the main screen. */
	protected static MainActivity loggedIn() throws Exception {
		serverAccount(EMAIL, PASSWORD, "31/12/2099");
		return login(EMAIL, PASSWORD);
	}

	protected static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The day the given number of days before today, at midnight as the app keeps it. */
	protected static Date daysAgo(int days) throws Exception {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return DateUtils.parseLong(DateUtils.formatLong(c.getTime()));
	}

	protected static View view(Activity activity, int id) {
		return activity.findViewById(id);
	}

	/** A column of the app's stored account row (the last row, as the app reads it), or null. */
	protected static String accountValue(String column) {
		try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(com.garleno.android.db.DSRSQLiteDatabase.accountTable, new String[] { column }, null, null, null)) {
			return c.moveToLast() ? c.getString(0) : null;
		}
	}

	/** The host's network as a device reports it (with type names): WIFI connected or not, MOBILE not. */
	protected static void network(boolean connected) {
		android.net.ConnectivityManager manager = RuntimeEnvironment.getApplication()
				.getSystemService(android.net.ConnectivityManager.class);
		for (int type : new int[] { android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI }) {
			boolean on = connected && type == android.net.ConnectivityManager.TYPE_WIFI;
			android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(on
					? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on);
			org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", type == android.net.ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(manager).setNetworkInfo(type, info);
		}
	}

	/** The text of the newest email in the server's outbox, or null when there is none. */
	protected static String lastEmail() throws Exception {
		File dir = null;
		for (int n = 1; new File(serverData(), "outbox/" + n).exists(); n++) {
			dir = new File(serverData(), "outbox/" + n);
		}
		return dir == null ? null : new String(Files.readAllBytes(new File(dir, "email.txt").toPath()), "UTF-8");
	}
}
