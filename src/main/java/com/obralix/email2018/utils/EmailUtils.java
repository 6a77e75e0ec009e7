package com.obralix.email2018.utils;

public class EmailUtils {
    /** The part after '@', lower case; "" without one. */
    public static String getDomain(String email) {
        int at = email == null ? -1 : email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1).trim().toLowerCase();
    }
}
