/*
 * Serializable label paired with a separate sort key; instances are ordered by the key, not by the
 * label.
 */
package com.jalnolin;

import java.io.Serializable;

public class NamedValue implements Serializable,Comparable {

    public String label;
    public String sortKey;

    public String getLabel() {
        return label;
    }

    public String getSortKey() {
        return sortKey;
    }

    public int compareTo( Object o ) {
        NamedValue other = ( NamedValue )o;
        // Throws ClassCastException for an argument that is not a NamedValue, and
        // NullPointerException when either key is null. The comparison is case-sensitive.
        return this.sortKey.compareTo( other.sortKey );
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public void setSortKey( String sortKey ) {
        this.sortKey = sortKey;
    }
}
