/*
 * Address checks for sign-in and a short toast for errors. isValid needs the whole string to match
 * Android's address pattern and treats null as invalid.
 */
package com.obralix.email2018.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import java.util.Arrays;

public class EmailValidator {
    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** For Outlook and Hotmail sign-in: true for a domain that is not Microsoft's. */
    public static boolean isInvalidHotmail(String domain) {
        // Matching is exact and case-sensitive, so pass a trimmed, lower-case domain, as getDomain
        // returns.
        return !Arrays.asList("hotmail.com", "outlook.com", "live.com", "msn.com").contains(domain);
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
