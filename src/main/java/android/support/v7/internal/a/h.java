package android.support.v7.internal.a;

import android.content.Context;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * After c() the callback is null and both menu callbacks do nothing.
 */
public class h extends android.support.v7.d.a implements android.support.v7.internal.view.menu.h {

    private final Context b;
    private android.support.v7.d.b d_3;
    private final MenuBuilder c;

    private WeakReference<View> e;
    final d a;

    public h(d owner, Context context, android.support.v7.d.b callback) {
        this.a = owner;
        this.b = context;
        this.d_3 = callback;
        c = new MenuBuilder(context).a(1);
        c.a(this);
    }

    @Override
    public MenuInflater a() {
        return new android.support.v7.internal.view.f(b);
    }

    @Override
    public Menu b() {
        return c;
    }

    @Override
    public void c() {
        // A stale instance returns here and cannot tear down the owner's newer one.
        if (a.a_3 != this) {
            return;
        }

        // Defer the destroy callback when the owner's flags say so
        if (!d.b(a.D, a.E, false)) {
            // The owner keeps this instance and its callback so the callback runs later.
            a.b_3 = this;
            a.c = d_3;
        } else {
            d_3.a(this);
        }
        d_3 = null;

        a.j(false);
        a.q.b();
        // 32 = window state changed accessibility event
        a.p.a().sendAccessibilityEvent(32);
        a.n.setHideOnContentScrollEnabled(a.d);
        // Cleared last, so calling c() again returns at the first check.
        a.a_3 = null;
    }

    @Override
    public void d() {
        if (a.a_3 != this) {
            return;
        }

        // The finally block keeps h() paired with g() even if the callback throws.
        c.g();
        try {
            d_3.b(this, c);
        } finally {
            c.h();
        }
    }

    public boolean e() {
        c.g();
        try {
            return d_3.a(this, c);
        } finally {
            c.h();
        }
    }

    @Override
    public void a(View view) {
        a.q.setCustomView(view);
        // Held weakly, so i() returns null once the view is collected.
        e = new WeakReference<View>(view);
    }

    @Override
    public void a(CharSequence subtitle) {
        a.q.setSubtitle(subtitle);
    }

    @Override
    public void b(CharSequence title) {
        a.q.setTitle(title);
    }

    /**
     * Sets the title, like b(CharSequence); b(int) sets the subtitle.
     */
    @Override
    public void a(int resId) {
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
        super.a(titleOptional);
        a.q.setTitleOptional(titleOptional);
    }

    @Override
    public boolean h() {
        return a.q.d();
    }

    @Override
    public View i() {
        return e != null ? e.get() : null;
    }

    @Override
    public boolean a(MenuBuilder menuBuilder, MenuItem menuItem) {
        return d_3 != null ? d_3.a(this, menuItem) : false;
    }

    @Override
    public void a(MenuBuilder menuBuilder) {
        if (d_3 == null) return;

        d();
        a.q.a();
    }
}
