package android.support.v7.internal.view;

import android.content.Context;
import android.view.MenuInflater;

/**
 * Stand-in for appcompat's menu inflater, which no registry here serves: the framework's inflater,
 * which fills android.support.v7.internal.view.menu.MenuBuilder like any framework menu.
 */
public class f extends MenuInflater {

	public f(Context context) {
		super(context);
	}
}
