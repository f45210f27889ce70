/*
 * Converts any object to its string form while keeping null as null.
 */
package com.common.common.utils;

public class ValueConverter {
    // null stays null; anything else becomes its text.
    public static String toStringValue(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
