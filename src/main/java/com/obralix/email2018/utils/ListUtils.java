/*
 * Emptiness checks that accept null: a null collection or map counts as empty, the same as one
 * with no entries.
 */
package com.obralix.email2018.utils;

import java.util.Collection;
import java.util.Map;

public class ListUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
