/*
 * Decides whether a rule applies to a mail, and moves a mail to another folder through the
 * repository, passing the mail's own folder as the source.
 */
package rules;

import com.obralix.email2018.data.entity.Rule;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.remote.callback.ResultCallback;

/** Mail rules: which mail a rule takes, and its "Move" action on the server. */
public class RuleHelper {

    public static boolean matchesRule(Mail mail, Rule rule) {
        // Only "Subject" checks the subject; any other condition checks the sender address.
        // Matching is a case-insensitive substring test, so the value "invoice" takes the subject
        // "Your Invoice 3", and a null field or value never matches.
        String field = "Subject".equals(rule.conditionRule) ? mail.subject : mail.fromAddress;
        return field != null && rule.conditionValue != null
                && field.toLowerCase().contains(rule.conditionValue.toLowerCase());
    }

    public static void moveEmail(Mail mail, String toFolder, ResultCallback<Mail> callback) {
        EmailRepository.getInstance().moveEmail(mail, toFolder, mail.folderName, callback);
    }
}
