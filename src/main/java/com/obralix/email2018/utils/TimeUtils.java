/*
 * The 1000L makes this long arithmetic, so large second counts don't overflow int.
 */
package com.obralix.email2018.utils;

public class TimeUtils {
    public static long toMillis(int seconds) {
        return seconds * 1000L;
    }
}
