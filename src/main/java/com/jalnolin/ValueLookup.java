/*
 * Interface mapping an integer id to an int value, plus a name.
 */
package com.jalnolin;

public interface ValueLookup {

    int getValue(int id);

    String getName();
}
