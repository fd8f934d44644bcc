package android.support.v7.d;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Stand-in for appcompat's action mode callback, which no registry here serves. Names are the ones
 * android.support.v7.internal.a.h calls.
 */
public interface b {

	/** Creates the mode's menu; false cancels the mode. */
	boolean a(a mode, Menu menu);

	/** Prepares the menu again. */
	boolean b(a mode, Menu menu);

	/** An item of the mode's menu was clicked. */
	boolean a(a mode, MenuItem item);

	/** The mode is destroyed. */
	void a(a mode);
}
