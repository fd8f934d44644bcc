package android.support.v7.internal.view.menu;

import android.view.MenuItem;

/**
 * Stand-in for appcompat's menu callback, which no registry here serves. Names are the ones
 * android.support.v7.internal.a.h implements.
 */
public interface h {

	/** An item of the menu was selected. */
	boolean a(MenuBuilder menu, MenuItem item);

	/** The menu's presentation mode changed. */
	void a(MenuBuilder menu);
}
