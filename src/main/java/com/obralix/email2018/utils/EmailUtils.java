/*
 * Small mail-list filters and address parsing. Each filter returns a new list and leaves the given
 * one unchanged.
 */
package com.obralix.email2018.utils;

import com.obralix.email2018.data.model.Mail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmailUtils {
    /** The part after '@', lower case; "" without one. */
    public static String getDomain(String email) {
        int at = email == null ? -1 : email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1).trim().toLowerCase();
    }

    public static List<Mail> filterUnread(List<Mail> mails) {
        List<Mail> unread = new ArrayList<>();
        for (Mail mail : mails) {
            if (!mail.isRead) unread.add(mail);
        }
        return unread;
    }

    /** The mails that are not snoozed: snoozed maps a mail's id to the time its snooze ends. */
    public static List<Mail> excludeSnoozed(List<Mail> mails, Map<String, Long> snoozed) {
        List<Mail> awake = new ArrayList<>();
        for (Mail mail : mails) {
            Long until = snoozed.get(mail.id);
            // A mail whose snooze ended at or before now counts as awake, and so does one with no
            // entry.
            if (until == null || until <= System.currentTimeMillis()) awake.add(mail);
        }
        return awake;
    }
}
