/*
 * Wraps a raw TreeMap; its keys use natural ordering and must be mutually comparable.
 */
package com.jalnolin;

import java.util.TreeMap;

public final class SortedMapHolder {
    public final TreeMap map = new TreeMap<>();
}
