/*
 * Implements an action mode whose title, subtitle, custom view and title-optional setting are
 * forwarded to the owner's q field, and whose menu events go to a stored callback. The constructor
 * creates a private MenuBuilder and registers this object with it, so that menu calls back into
 * a(MenuBuilder, MenuItem) and a(MenuBuilder). Finish (c) and invalidate (d) act only while the
 * owner's actionMode field holds this instance. c() nulls the callback, so later menu events are
 * ignored. Every callback call that receives the menu is preceded by menu.g() and followed by
 * menu.h() in a finally block.
 */
package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

public class h extends android.support.v7.d.a implements android.support.v7.internal.view.menu.h {

    private final Context context;
    private android.support.v7.d.b callback;
    private final MenuBuilder menu;

    private WeakReference<View> customView;
    final d a;

    public h(d owner, Context context, android.support.v7.d.b callback) {
        this.a = owner;
        this.context = context;
        this.callback = callback;
        // The builder is passed SHOW_AS_ACTION_IF_ROOM, and the value returned by a(int) becomes
        // the menu held for the life of this mode.
        menu = new MenuBuilder(context).a(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.a(this);
    }

    @Override
    public MenuInflater a() {
        return new android.support.v7.internal.view.f(context);
    }

    @Override
    public Menu b() {
        return menu;
    }

    @Override
    public void c() {
        // Once actionMode is cleared or replaced, a second finish is a no-op, so the callback
        // cannot fire twice.
        if (a.actionMode != this) {
            return;
        }

        // Defer the destroy callback when the owner's flags say so
        if (!d.b(a.D, a.E, false)) {
            a.deferredDestroyActionMode = this;
            a.c = callback;
        } else {
            callback.a(this);
        }
        // Nulling the callback here makes a(MenuBuilder, MenuItem) return false and a(MenuBuilder)
        // return early from now on.
        callback = null;

        a.j(false);
        a.q.b();
        a.p.a().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        a.n.setHideOnContentScrollEnabled(a.d);
        // Clearing actionMode last means that d() and c() on this instance become no-ops after the
        // teardown above.
        a.actionMode = null;
    }

    @Override
    public void d() {
        if (a.actionMode != this) {
            return;
        }

        menu.g();
        try {
            callback.b(this, menu);
        } finally {
            // h() runs even if the callback throws, so every g() call is paired with an h() call.
            menu.h();
        }
    }

    /**
     * Unlike d(), this method does not check actionMode, and it returns the callback's answer.
     */
    public boolean e() {
        menu.g();
        try {
            return callback.a(this, menu);
        } finally {
            menu.h();
        }
    }

    @Override
    public void a(View view) {
        a.q.setCustomView(view);
        // Only a weak reference is kept, so i() returns null if the view has been collected or was
        // never set.
        customView = new WeakReference<View>(view);
    }

    @Override
    public void a(CharSequence subtitle) {
        a.q.setSubtitle(subtitle);
    }

    @Override
    public void b(CharSequence title) {
        a.q.setTitle(title);
    }

    @Override
    public void a(int resId) {
        // The names cross over: a(int) sets the title through b(CharSequence), while
        // a(CharSequence) sets the subtitle.
        b(a.j.getResources().getString(resId));
    }

    @Override
    public void b(int resId) {
        a(a.j.getResources().getString(resId));
    }

    @Override
    public CharSequence f() {
        return a.q.getTitle();
    }

    @Override
    public CharSequence g() {
        return a.q.getSubtitle();
    }

    @Override
    public void a(boolean titleOptional) {
        // The superclass is updated before the value is forwarded to the owner's q field.
        super.a(titleOptional);
        a.q.setTitleOptional(titleOptional);
    }

    @Override
    public boolean h() {
        return a.q.d();
    }

    @Override
    public View i() {
        return customView != null ? customView.get() : null;
    }

    @Override
    public boolean a(MenuBuilder menuBuilder, MenuItem menuItem) {
        return callback != null ? callback.a(this, menuItem) : false;
    }

    @Override
    public void a(MenuBuilder menuBuilder) {
        if (callback == null) return;

        d();
        a.q.a();
    }
}
