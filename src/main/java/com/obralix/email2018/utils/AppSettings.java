/*
 * Reads and writes the app's preferences through Paper, which init must set up before anything
 * here reads a book. It also offers list helpers on Mail objects: copying them, setting read and
 * flag state for all at once, and collecting sender entries. A single static ad-loading dialog is
 * opened by setAdLoading and closed by clearAdLoading.
 */
package com.obralix.email2018.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.obralix.email2018.data.model.EmailRef;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The app's settings (kept with Paper) and small helpers on mails. */
public class AppSettings {
    private static ProgressDialog adLoadingDialog;

    public static void init(Context context) {
        // Passing the application context ties Paper to the app rather than to the activity or
        // service that called init.
        Paper.init(context.getApplicationContext());
    }

    /** No purchase flow is in this app's code, so the Pro check answers "not Pro". */
    public static boolean isProUser() {
        return false;
    }

    public static void markAdShown() {
        Paper.book().write("KEY_LAST_AD_SHOWN", System.currentTimeMillis());
    }

    public static void setAdLoading(Context context) {
        // Closing any dialog still open first keeps at most one in the static field, so a later
        // clearAdLoading reaches the one on screen.
        clearAdLoading();
        // The dialog is indeterminate and not cancelable: back or an outside tap can't close it,
        // so only clearAdLoading does.
        adLoadingDialog = ProgressDialog.show(context, null, context.getString(R.string.msg_loading), true, false);
    }

    public static void clearAdLoading() {
        if (adLoadingDialog != null && adLoadingDialog.isShowing()) {
            adLoadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so a second call does
        // nothing.
        adLoadingDialog = null;
    }

    public static boolean isNotifyNewMail() {
        return Paper.book().read("KEY_NOTIFY_NEW_MAIL", true);
    }

    public static void setNotifyNewMail(boolean notify) {
        Paper.book().write("KEY_NOTIFY_NEW_MAIL", notify);
    }

    public static boolean isAnalyticsEnabled() {
        return Paper.book().read("KEY_ANALYTICS_ENABLED", true);
    }

    /** The settings stored for the address's domain at sign-in, or null. */
    public static ServerConfig getServerConfig(String emailAddress) {
        return Paper.book().read("KEY_CONFIG_SIGNIN" + EmailUtils.getDomain(emailAddress), null);
    }

    public static String formatDate(Context context, long timestamp) {
        Date date = new Date(timestamp);
        // Today's timestamps show only the time and older ones only the date, both in the device's
        // locale format.
        return DateUtils.isToday(timestamp) ? DateFormat.getTimeFormat(context).format(date)
                : DateFormat.getDateFormat(context).format(date);
    }

    public static boolean areNonNull(Object... values) {
        // An empty argument list holds nothing null, so the result is true.
        for (Object value : values) {
            if (value == null) return false;
        }
        return true;
    }

    public static List<Mail> cloneMails(List<Mail> mails) {
        List<Mail> copies = new ArrayList<>();
        for (Mail mail : mails) {
            // Each element goes through Mail's copy constructor, so the result holds new Mail
            // objects, not the ones passed in.
            copies.add(new Mail(mail));
        }
        return copies;
    }

    /** Marks all read, or all unread when the first one is read. */
    public static void updateReadState(List<Mail> mails) {
        if (mails.isEmpty()) return;
        // The first mail decides for all: with [read, unread] the first is read, so both end
        // unread.
        boolean read = !mails.get(0).isRead;
        for (Mail mail : mails) {
            mail.isRead = read;
        }
    }

    /** Flags all, or unflags all when the first one is flagged. */
    public static void updateFlagState(List<Mail> mails) {
        if (mails.isEmpty()) return;
        boolean flagged = !mails.get(0).isFlagged;
        for (Mail mail : mails) {
            mail.isFlagged = flagged;
        }
    }

    /** The senders of the mails, one entry per account and address. */
    public static List<EmailRef> toSpamEntries(List<Mail> mails) {
        List<EmailRef> refs = new ArrayList<>();
        for (Mail mail : mails) {
            // A mail is skipped when some entry's address field already equals its sender,
            // ignoring case. A null sender never matches, so every mail with one adds its own
            // entry.
            if (!containsSender(mail, refs)) {
                refs.add(new EmailRef(mail.accountEmail, mail.fromAddress));
            }
        }
        return refs;
    }

    public static boolean containsSender(Mail mail, List<EmailRef> refs) {
        for (EmailRef ref : refs) {
            if (ref.address != null && ref.address.equalsIgnoreCase(mail.fromAddress)) return true;
        }
        return false;
    }

    public static <T> ResultCallback<T> emptyCallback(Class<T> type) {
        // The callback overrides nothing, so every method keeps ResultCallback's own behaviour;
        // the Class argument only fixes T.
        return new ResultCallback<T>() {
        };
    }

    public static boolean hasDisplayName(String address, String name) {
        return !TextUtils.isEmpty(name) && !name.equalsIgnoreCase(address);
    }

    public static String getDisplayName(Map<String, String> names, String address) {
        String name = names.get(address);
        // A missing or empty name falls back to the address itself.
        return TextUtils.isEmpty(name) ? address : name;
    }
}
