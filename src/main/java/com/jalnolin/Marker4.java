package com.jalnolin;

// Marker interface without members
public interface Marker4 {}
