package android.support.v7.internal.view.menu;

import android.content.Context;

/**
 * Stand-in for appcompat's MenuBuilder, which no registry here serves: the framework's own menu
 * builder from android-all, under the short names android.support.v7.internal.a.h calls.
 */
public class MenuBuilder extends com.android.internal.view.menu.MenuBuilder {

	public MenuBuilder(Context context) {
		super(context);
	}

	/** Sets the show-as-action flags of items added from now on. */
	public MenuBuilder a(int showAsAction) {
		setDefaultShowAsAction(showAsAction);
		return this;
	}

	public void a(h callback) {
		setCallback(new MenuCallback(this, callback));
	}

	/** Stops dispatching item changes until h(). */
	public void g() {
		stopDispatchingItemsChanged();
	}

	/** Dispatches item changes again, with any that came in since g(). */
	public void h() {
		startDispatchingItemsChanged();
	}
}
