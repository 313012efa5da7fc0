/*
 * Empty public class with no fields, methods or behavior.
 */
package com.jalnolin;

public class Marker7 {}
