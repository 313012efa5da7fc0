/*
 * Decides whether a character sequence matches, given a text range and a boolean flag.
 */
package com.jalnolin;

public interface TextMatcher {
    boolean matches(CharSequence charSequence, TextRange textRange, boolean flag);
}
