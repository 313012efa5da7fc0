/*
 * Drives a support action mode shown in an ActionBarContextView. Title, subtitle and custom view
 * are stored in that view, menu events go from its MenuBuilder to the given callback, and
 * finishing calls the callback's destroy method.
 */
package com.jalnolin;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends BaseActionMode implements MenuBuilder.Callback {
    public WeakReference<View> customViewRef;
    public boolean finished;
    public Context context;
    public ActionBarContextView contextView;
    public BaseActionMode.Callback callback;
    public MenuBuilder menu;
    public boolean titleOptional;

    public ToolbarActionMode(Context activity, ActionBarContextView view, BaseActionMode.Callback callback, boolean z) {
        this.context = activity;
        this.contextView = view;
        this.callback = callback;
        // The menu is built with the context view's own context and reports item selections and
        // mode changes back to this object.
        this.menu = new MenuBuilder(view.getContext()).setDefaultShowAsAction(1);
        this.menu.setCallback(this);
        this.titleOptional = z;
    }


    @Override
    public void finish() {
        // finish only has an effect the first time, so onDestroyActionMode runs at most once
        // however often finish is called.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }


    @Override
    public View getCustomView() {
        WeakReference<View> weakReference = this.customViewRef;
        // Returns null if no custom view was set, or if the view has since been collected.
        return weakReference != null ? weakReference.get() : null;
    }


    @Override
    public Menu getMenu() {
        return this.menu;
    }


    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is created on every call, bound to the context view's context.
        return new CompatMenuInflater(this.contextView.getContext());
    }


    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }


    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }


    @Override
    public void invalidate() {
        // invalidate asks the callback to prepare the existing menu again; the menu itself is not
        // rebuilt.
        this.callback.onPrepareActionMode(this, this.menu);
    }


    @Override
    public boolean isTitleOptional() {
        return this.contextView.j();
    }


    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        return this.callback.onActionItemClicked(this, menuItem);
    }


    @Override
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        invalidate();
        this.contextView.l();
    }


    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        // Only a weak reference is kept, so this mode does not hold the view alive after the
        // context view drops it.
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }


    @Override
    public void setSubtitle(int i) {
        // The resource id is resolved through the context passed to the constructor, then stored
        // as text.
        setSubtitle(this.context.getString(i));
    }


    @Override
    public void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }


    @Override
    public void setTitle(int i) {
        setTitle(this.context.getString(i));
    }


    @Override
    public void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }


    @Override
    public void setTitleOptional(boolean z) {
        // The flag is passed to the base class first and then to the context view.
        super.setTitleOptional(z);
        this.contextView.setTitleOptional(z);
    }
}
