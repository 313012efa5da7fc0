package com.jalnolin;

/**
 * Asks a listening screen to reload: "RELOAD", or the index of the item to reselect.
 */
public class ReloadEvent {

    public String index;

    public ReloadEvent(String index) {
        this.index = index;
    }
}
