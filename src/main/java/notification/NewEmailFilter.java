/*
 * Works out which mails to announce: either mails fetched from the server whose ids are not stored
 * locally, or stored inbox mails whose snooze has just run out.
 */
package notification;

import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;

import io.paperdb.Paper;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Which mails are new to the user. */
public class NewEmailFilter {

    /** The server's mails that the local store does not hold. */
    public static List<Mail> filterNewEmails(List<Mail> serverEmails, List<Mail> localEmails) {
        // The ids go into a set so each server mail costs one lookup; duplicates on the server
        // side are all kept.
        Set<String> stored = new HashSet<>();
        for (Mail mail : localEmails) {
            stored.add(mail.id);
        }
        List<Mail> newEmails = new ArrayList<>();
        for (Mail mail : serverEmails) {
            if (!stored.contains(mail.id)) newEmails.add(mail);
        }
        return newEmails;
    }

    /** The account's stored unread inbox mails whose snooze has ended; they leave the snooze map. */
    public static void loadPendingEmails(Email account, Consumer<List<Mail>> callback) {
        LocalRepository.getInstance().loadEmails(account.getDefaultFolder(), account.getAddress(), mails -> {
            // The snooze map is read inside the load callback, so it is read after the mails
            // arrive. A missing map starts empty.
            HashMap<String, Long> snoozed = Paper.book().read("KEY_MAP_SNOOZED_EMAIL_IDS", new HashMap<>());
            List<Mail> pending = new ArrayList<>();
            for (Mail mail : mails) {
                Long until = snoozed.get(mail.id);
                // Example: with the map {a: 100, b: 5000}, now at 1000 and a unread, a is reported
                // and removed while b stays. Expired read mails are removed too but not reported.
                if (until != null && until <= System.currentTimeMillis()) {
                    snoozed.remove(mail.id);
                    if (!mail.isRead) pending.add(mail);
                }
            }
            // The map is written back even when nothing was removed, and before the callback runs.
            Paper.book().write("KEY_MAP_SNOOZED_EMAIL_IDS", snoozed);
            callback.accept(pending);
        });
    }
}
