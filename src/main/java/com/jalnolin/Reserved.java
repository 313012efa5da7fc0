/*
 * An empty final class that declares no fields, methods or constructors.
 */
package com.jalnolin;

public final class Reserved {

}
