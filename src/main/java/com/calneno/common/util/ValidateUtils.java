/*
 * Reports whether a value holds anything, for the common container types.
 */
package com.calneno.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class ValidateUtils {

    private ValidateUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * False for null, and for an empty CharSequence, Collection, Map or array; true otherwise.
     */
    public static boolean isValid(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof CharSequence) {
            // Only length counts, so a string of spaces is valid.
            return ((CharSequence) object).length() > 0;
        }
        if (object instanceof Collection) {
            return !((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return !((Map<?, ?>) object).isEmpty();
        }
        // Reflection covers primitive arrays such as int[], which no cast to Object[] would match.
        if (object.getClass().isArray()) {
            return Array.getLength(object) > 0;
        }
        // Any other object, even Integer 0 or Boolean false, counts as valid.
        return true;
    }
}
