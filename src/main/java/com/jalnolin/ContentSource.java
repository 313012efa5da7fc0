/*
 * A ContentComponent that can also return its content as a ClassDescriptor.
 */
package com.jalnolin;

public interface ContentSource extends ContentComponent {
    ClassDescriptor getContent();
}
