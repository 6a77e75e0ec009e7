/*
 * Posts one notification per batch of new mails for an account, and nothing when the setting is
 * off or the list is empty. The channel is created on Android O and later. The title names the
 * sender or counts the mails, and the text lists their subjects. A tap opens MainActivity with the
 * account id and a session token.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.obralix.email.MainActivity;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.mail.email.emailclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.NotificationSession;

/** The new-mail notification, unless the user turned it off; a tap opens the account's mailbox. */
public class EmailNotifier {
    private static final String CHANNEL_ID = "new_mail";

    public static void showNotification(Context context, List<Mail> mails, Email account) {
        if (!AppSettings.isNotifyNewMail() || mails.isEmpty()) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the one channel, so this can run on
            // every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_new_mail), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Mail first = mails.get(0);
        List<String> subjects = new ArrayList<>();
        for (Mail mail : mails) {
            subjects.add(mail.subject);
        }
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("from_notification", true)
                .putExtra("notif_t", NotificationSession.Companion.getCurrent().token(context))
                .putExtra("mail_account_id", account.getAccountId());
        // The id depends on the account, the folder and the first mail. A later batch with the
        // same first mail replaces this notification, while a batch with a different first mail
        // adds another.
        int id = Objects.hash(account.getAddress(), first.folderName, first.id);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_new_mail)
                .setContentTitle(mails.size() == 1 ? (TextUtils.isEmpty(first.fromName) ? first.fromAddress : first.fromName)
                        : context.getString(R.string.notification_new_mails, mails.size()))
                .setContentText(TextUtils.join(", ", subjects))
                .setSubText(account.getAddress())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
