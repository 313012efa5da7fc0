/*
 * Extends Annotations2 with a single accessor that returns a SourceElement session.
 */
package com.jalnolin;

public interface SessionProvider extends Annotations2 {
    SourceElement getSession();
}
