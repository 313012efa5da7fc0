package com.jalnolin;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * A menu wrapper which caches menu item wrappers and sub menu wrappers for menus.
 */
public abstract class MenuWrapper {

    public final Context context;
    public IndexedMap<MenuItemKey, MenuItem> menuItemMap;
    public IndexedMap<SubMenuKey, SubMenu> subMenuMap;

    public MenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Returns a menu item wrapper for the actual item.
     */
    public final MenuItem wrapMenuItem(MenuItem originalItem) {
        // Only keyed items get a wrapper; anything else is returned unchanged. The map is created
        // on first use.
        if (originalItem instanceof MenuItemKey) {
            if (menuItemMap == null) {
                menuItemMap = new IndexedMap<>();
            }
            final MenuItemKey key = (MenuItemKey) originalItem;
            MenuItem menuItem = menuItemMap.get(key);
            // One wrapper per key, so wrapping the same item twice returns the same instance.
            if (menuItem == null) {
                menuItem = new MenuItemWrapper(context, key);
                menuItemMap.put(key, menuItem);
            }
            return menuItem;
        }

        return originalItem;
    }

    /**
     * Returns a sub menu wrapper for the actual item.
     */
    public final SubMenu wrapSubMenu(SubMenu originalSubMenu) {
        // Same caching rule as wrapMenuItem, kept in a separate map for sub menus.
        if (originalSubMenu instanceof SubMenuKey) {
            if (subMenuMap == null) {
                subMenuMap = new IndexedMap<>();
            }
            final SubMenuKey key = (SubMenuKey) originalSubMenu;
            SubMenu subMenu = subMenuMap.get(key);
            if (subMenu == null) {
                subMenu = new SubMenuWrapper(context, key);
                subMenuMap.put(key, subMenu);
            }
            return subMenu;
        }

        return originalSubMenu;
    }

    public final void clearCaches() {
        if (menuItemMap != null) {
            menuItemMap.clear();
        }
        if (subMenuMap != null) {
            subMenuMap.clear();
        }
    }

    /**
     * Ensure that the menu items cache does not contain any items with the given group id.
     *
     * @param groupId The group id
     */
    public final void removeItemsByGroup(int groupId) {
        if (menuItemMap == null) {
            // Nothing to remove.
            return;
        }

        for (int i = 0; i < menuItemMap.size(); i++) {
            final MenuItem item = menuItemMap.valueAt(i);
            if (item.getGroupId() == groupId) {
                menuItemMap.removeAt(i);
                // Steps back so the same index is checked again after a removal, since the next
                // entry may now sit there.
                i--;
            }
        }
    }

    /**
     * Ensure that the menu items cache does not contain any items with the given id.
     *
     * @param itemId The item id
     */
    public final void removeItemById(int itemId) {
        if (menuItemMap == null) {
            // Nothing to remove.
            return;
        }

        for (int i = 0; i < menuItemMap.size(); i++) {
            final MenuItem item = menuItemMap.valueAt(i);
            if (item.getItemId() == itemId) {
                menuItemMap.removeAt(i);
                // Stops after the first match, so at most one entry is removed.
                break;
            }
        }
    }
}
