/*
 * Null-safe emptiness check; whitespace counts as content, so callers trim before testing.
 */
package com.cyveren.lib.util;

public class Tools {

    /**
     * True for null or a string of length 0.
     */
    public static boolean isEmptyString(String text) {
        return text == null || text.length() == 0;
    }
}
