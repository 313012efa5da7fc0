/*
 * Matches text against a stored string ignoring case, and also accepts the stored string minus its
 * last character when it ends with lineSuffix.
 */
package com.jalnolin;

public class ValueMatcher {
     public static String lineSuffix="\r";
    public ValueMatcher(String text,float weight,float threshold) {
        this.text = text;
        this.threshold = threshold;
        this.weight = weight;
    }
    public final String text;
    public final float threshold;
    public final float weight;

    public boolean matches(String otherText) {
        if (this.text.equalsIgnoreCase(otherText)) {
            return true;
        }
        // Example: a stored "Yes\r" matches "yes".
        if (this.text.endsWith(lineSuffix)
                && this.text.substring(0, this.text.length() - 1).equalsIgnoreCase(otherText)) {
            return true;
        }
        return false;
    }
}
