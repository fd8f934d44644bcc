package android.support.v7.d;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * Stand-in for appcompat's action mode, which no registry here serves: the action mode that
 * android.support.v7.internal.a.h extends. Names are h's.
 */
public abstract class a {

	public abstract MenuInflater a();

	public abstract Menu b();

	/** Finishes the action mode. */
	public abstract void c();

	/** Asks the callback to prepare the menu again. */
	public abstract void d();

	public abstract void a(View view);

	public abstract void a(CharSequence subtitle);

	public abstract void b(CharSequence title);

	public abstract void a(int resId);

	public abstract void b(int resId);

	public abstract CharSequence f();

	public abstract CharSequence g();

	/** A hint that the title may be left out; the base keeps nothing, a mode with a view shows it. */
	public void a(boolean titleOptional) {
	}

	public abstract boolean h();

	public abstract View i();
}
