package com.jalnolin;

/**
 * Empty final class with no members; it holds no state.
 */
public final class PlaceholderHolder {}
