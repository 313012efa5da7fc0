package com.jalnolin;

import java.util.regex.Pattern;

/**
 * Checks that a text has the form of an e-mail address: local part, "@", and a domain with at least
 * one dot.
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
