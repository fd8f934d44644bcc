package android.support.v7.internal.view.menu;

import android.view.MenuItem;

/**
 * Passes the framework menu's callback on to h with the menu it was set on.
 */
class MenuCallback implements com.android.internal.view.menu.MenuBuilder.Callback {
	final MenuBuilder menu;
	final h callback;

	MenuCallback(MenuBuilder menu, h callback) {
		this.menu = menu;
		this.callback = callback;
	}

	public boolean onMenuItemSelected(com.android.internal.view.menu.MenuBuilder menuBuilder, MenuItem item) {
		return callback.a(menu, item);
	}

	public void onMenuModeChange(com.android.internal.view.menu.MenuBuilder menuBuilder) {
		callback.a(menu);
	}
}
