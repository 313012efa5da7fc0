/*
 * Holds one menu item as an immutable label, icon resource id, position and optional type.
 */
package com.jalnolin;

public class MenuEntry {
    public final String label;
    public final int iconId;
    public final int position;
    public final int type;

    public MenuEntry(String label, int iconId, int position, int type) {
        this.label = label;
        this.iconId = iconId;
        this.position = position;
        this.type = type;
    }

    /**
     * Short form for items without a type, which store -1 as the type.
     */
    public MenuEntry(String label, int iconId, int position) {
        this.label = label;
        this.iconId = iconId;
        this.position = position;
        this.type = -1;
    }
}
