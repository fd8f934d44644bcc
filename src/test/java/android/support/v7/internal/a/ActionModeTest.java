/*
 * Each test builds an h over a fresh d owner with the recording Callback below. It then checks
 * which callback calls arrived, in what order, and the owner fields the test reads.
 */
package android.support.v7.internal.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The action mode h, driven through its public calls against its owner d. */
@RunWith(RobolectricTestRunner.class)
public class ActionModeTest {

	/** A callback that notes what reaches it. */
	static class Callback implements android.support.v7.d.b {
		/**
		 * JUnit makes a new test instance for each test, so this list starts empty in every test.
		 */
		final List<String> calls = new ArrayList<>();

		/**
		 * Adds item 42, which the tests then route back through the mode's menu.
		 */
		public boolean a(android.support.v7.d.a mode, Menu menu) {
			menu.add(0, 42, 0, "Share");
			calls.add("create");
			return true;
		}

		public boolean b(android.support.v7.d.a mode, Menu menu) {
			calls.add("prepare");
			return true;
		}

		public boolean a(android.support.v7.d.a mode, MenuItem item) {
			calls.add("item " + item.getItemId());
			return true;
		}

		public void a(android.support.v7.d.a mode) {
			calls.add("destroy");
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final d owner = new d(context);
	private final Callback callback = new Callback();

	/**
	 * Every test starts the mode the same way: it is set as the owner's actionMode, and e() must
	 * return true.
	 */
	private h start() {
		h mode = new h(owner, context, callback);
		owner.actionMode = mode;
		assertTrue(mode.e());
		return mode;
	}

	@Test
	public void modeShowsTitlesViewAndRoutesTheMenu() {
		h mode = start();
		mode.b("Records");
		mode.a("3 selected");
		assertEquals("Records", mode.f().toString());
		assertEquals("3 selected", mode.g().toString());
		mode.a(android.R.string.ok);
		mode.b(android.R.string.cancel);
		assertEquals(context.getString(android.R.string.ok), mode.f().toString());
		assertEquals(context.getString(android.R.string.cancel), mode.g().toString());
		View custom = new View(context);
		mode.a(custom);
		assertSame(custom, mode.i());

		// Item 42 comes from the create callback; changeMenuMode is then expected to trigger
		// prepare, giving the order create, item 42, prepare.
		assertTrue(mode.b().performIdentifierAction(42, 0));
		((MenuBuilder) mode.b()).changeMenuMode();
		assertEquals(List.of("create", "item 42", "prepare"), callback.calls);
	}

	@Test
	public void finishDestroysAtOnceOrDefersAsTheOwnerAsks() {
		h mode = start();
		mode.c();
		assertEquals(List.of("create", "destroy"), callback.calls);
		assertNull(owner.actionMode);
		assertEquals(View.GONE, owner.q.getVisibility());
		// A second c() is expected to add no further calls, and the menu no longer handles item
		// 42.
		mode.c();
		assertFalse(mode.b().performIdentifierAction(42, 0));
		assertEquals(List.of("create", "destroy"), callback.calls);

		// With D set on the owner, c() is expected to skip destroy and leave the mode and the
		// callback on the owner instead.
		owner.D = true;
		h hidden = start();
		hidden.c();
		assertEquals(List.of("create", "destroy", "create"), callback.calls);
		assertSame(hidden, owner.deferredDestroyActionMode);
		assertSame(callback, owner.c);
		assertNull(owner.actionMode);
	}
}
