/*
 * A visitor receives a ListIterator over VisitableItem entries and may move both ways through
 * them.
 */
package com.jalnolin;

import java.util.ListIterator;

public interface ItemVisitor {
    void visit(ListIterator<VisitableItem> listIterator);
}
