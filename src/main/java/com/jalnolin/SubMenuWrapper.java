/*
 * Presents a SubMenuKey as a SubMenu by forwarding header, icon and item calls to it. The general
 * menu calls come from BaseMenuWrapper, which receives the same object. The setters ignore what
 * the wrapped object returns and return this wrapper instead, so chained calls keep going through
 * it.
 */
package com.jalnolin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Wrapper around a {@link SubMenu} adding forwarding methods for the
 * {@link SubMenu}-specific APIs.
 */
public class SubMenuWrapper extends BaseMenuWrapper implements SubMenu {
    public final SubMenuKey wrappedMenu;

    public SubMenuWrapper(Context context, SubMenuKey object) {
        super(context, object);
        // Kept with its own type so the SubMenu-specific methods can be called on it directly.
        wrappedMenu = object;
    }

    // Forwarding methods for the SubMenu-specific APIs follow below.

    @Override
    public void clearHeader() {
        wrappedMenu.clearHeader();
    }

    @Override
    public MenuItem getItem() {
        // The item is passed through wrapMenuItem, so callers get the base class's wrapped form
        // rather than the raw item.
        return wrapMenuItem(wrappedMenu.getItem());
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        wrappedMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        wrappedMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        wrappedMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        wrappedMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        wrappedMenu.setHeaderView(view);
        return this;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        wrappedMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        wrappedMenu.setIcon(icon);
        return this;
    }
}
