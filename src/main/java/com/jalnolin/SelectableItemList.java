/*
 * Declares a list of selectable items that can be read, selected from and copied.
 */
package com.jalnolin;

import java.util.List;

public interface SelectableItemList extends BaseItemList {

    public List<?> getItems();

    public void select(SelectableItem item);

    public SelectableItem getItem(int i);

    public SelectableItemList copy();
}
