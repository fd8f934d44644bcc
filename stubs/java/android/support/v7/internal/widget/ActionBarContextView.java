package android.support.v7.internal.widget;

import android.content.Context;

/**
 * Stand-in for appcompat's action bar context view, which no registry here serves: the framework's
 * own context view from android-all (title, subtitle, custom view), with the short names that
 * android.support.v7.internal.a.h calls.
 */
public class ActionBarContextView extends com.android.internal.widget.ActionBarContextView {

	public ActionBarContextView(Context context) {
		super(context);
	}

	public boolean a() {
		return showOverflowMenu();
	}

	public void b() {
		closeMode();
	}

	public boolean d() {
		return isTitleOptional();
	}
}
