/*
 * Null-or-empty string checks; text made only of whitespace counts as non-empty.
 */
package com.callalin.core.util;

public class NXStringUtil {

    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }
}
