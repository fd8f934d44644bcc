package android.support.v7.internal.widget;

import android.view.ViewGroup;
import android.widget.Toolbar;

/**
 * Stand-in for appcompat's decor toolbar, which no registry here serves: the framework's own
 * toolbar wrapper from android-all, with the short name android.support.v7.internal.a.h calls.
 */
public class ToolbarWidgetWrapper extends com.android.internal.widget.ToolbarWidgetWrapper {

	public ToolbarWidgetWrapper(Toolbar toolbar) {
		super(toolbar, false);
	}

	public ViewGroup a() {
		return getViewGroup();
	}
}
