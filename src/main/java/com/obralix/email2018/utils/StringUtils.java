/*
 * Thin text helpers: joinWithValue("Sent", 3, "mails") gives "Sent 3 mails". fromHtml uses the
 * legacy mode through an overload that needs API level 24.
 */
package com.obralix.email2018.utils;

import android.text.Html;
import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** The parts joined by spaces. */
    public static String join(String[] parts) {
        return TextUtils.join(" ", parts);
    }

    public static String joinWithValue(String before, int value, String after) {
        return before + " " + value + " " + after;
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
