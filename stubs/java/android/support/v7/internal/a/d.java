package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.internal.widget.ActionBarContextView;
import android.support.v7.internal.widget.ToolbarWidgetWrapper;
import android.view.View;
import android.widget.Toolbar;

import com.android.internal.widget.ActionBarOverlayLayout;

/**
 * Stand-in for appcompat's action bar, which no registry here serves: the owner of the action
 * mode h, with the fields and methods h uses. The views are built from the context.
 */
public class d {
	/** The running action mode, or null. */
	h actionMode;
	/** A finished action mode whose destroy callback c has not run yet. */
	android.support.v7.d.a deferredDestroyActionMode;
	android.support.v7.d.b c;
	/** The bar is hidden by the app (D) or by the system (E). */
	boolean D;
	boolean E;
	/** The bar hides when the content scrolls. */
	boolean d;
	final Context j;
	final ActionBarOverlayLayout n;
	final ToolbarWidgetWrapper p;
	final ActionBarContextView q;

	public d(Context context) {
		j = context;
		n = new ActionBarOverlayLayout(context);
		p = new ToolbarWidgetWrapper(new Toolbar(context));
		q = new ActionBarContextView(context);
	}

	/** Shows the context view in place of the toolbar for an action mode, or the toolbar again. */
	void j(boolean toActionMode) {
		p.a().setVisibility(toActionMode ? View.GONE : View.VISIBLE);
		q.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
	}

	/** Whether the bar shows: always for an action mode, otherwise while neither app nor system hides it. */
	static boolean b(boolean hiddenByApp, boolean hiddenBySystem, boolean showingForMode) {
		return showingForMode || !(hiddenByApp || hiddenBySystem);
	}
}
