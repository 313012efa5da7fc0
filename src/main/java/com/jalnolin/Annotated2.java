/*
 * Lets an implementing element expose its annotations as one ItemList.
 */
package com.jalnolin;

public interface Annotated2 {
    ItemList getAnnotations();
}
