/*
 * Releases snoozed mail in two halves: the scheduler plans one worker per account for its next
 * snooze end, and the notifier posts one notification for each released batch. SettingsStore turns
 * a boolean preference into a flow, which NotificationKind reads once to tell whether snooze
 * notifications are on.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obralix.coremail.db.CoreMailDatabase
import com.obralix.coremail.db.dao.DbManager
import com.obralix.coremail.db.entity.MailData
import com.obralix.email.MainActivity
import com.obralix.email.data.snooze.SnoozeReleaseWorker
import com.obralix.mail.email.emailclient.R
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import java.util.concurrent.TimeUnit

/** An account, by its e-mail address. */
@JvmInline
value class AccountEmail(val value: String)

/** Schedules each account's [SnoozeReleaseWorker] for the time its next snooze ends. */
class SnoozeScheduler(private val context: Context) {
    /** Nothing is scheduled while the account has no snooze to come. */
    suspend fun reschedule(email: String) {
        // now is read once, so the query cutoff and the delay agree; for example, a snooze due
        // 60000 ms from now gives a one-minute delay.
        val now = System.currentTimeMillis()
        val due = DbManager(CoreMailDatabase.getInstance(context)).snoozeFuncs.nextDue(email, now) ?: return
        // One unique work name per account, so accounts are scheduled apart and a new request for
        // the same account replaces or follows only that account's work.
        val name = "snooze_release_$email"
        val workManager = WorkManager.getInstance(context)
        // Called from this account's own release run, REPLACE would cancel that run: the next one follows it instead.
        val running = workManager.getWorkInfosForUniqueWorkFlow(name).first().any { it.state == WorkInfo.State.RUNNING }
        val request = OneTimeWorkRequestBuilder<SnoozeReleaseWorker>()
            .setInitialDelay(due - now, TimeUnit.MILLISECONDS)
            .setInputData(workDataOf("account_email" to email))
            .build()
        // REPLACE drops a waiting request, so each call leaves just the next due snooze planned
        // for the account.
        workManager.enqueueUniqueWork(name, if (running) ExistingWorkPolicy.APPEND_OR_REPLACE else ExistingWorkPolicy.REPLACE, request)
    }
}

/** The app's settings, each kept under its name. */
enum class SettingKey {
    /** Whether snooze notifications are shown at all. */
    SNOOZE_NOTIFICATIONS,

    /** Whether a snooze notification alerts with sound and vibration; otherwise it comes silently. */
    SNOOZE_NOTIFICATION_SETTING,
}

/** The settings, in the app's "settings" preferences. */
class SettingsStore(context: Context) {
    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** The value now, then again after each change. */
    fun observeBoolean(key: SettingKey, default: Boolean): Flow<Boolean> = callbackFlow {
        // Sends only for its own key; changes to other keys in the same file are ignored.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == key.name) trySend(preferences.getBoolean(key.name, default))
        }
        // Registered before the first read, so a change between the two is not lost; collectors
        // always get the current value first.
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(preferences.getBoolean(key.name, default))
        // Unregisters when the collector stops, for example after first() in isEnabled.
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}

/** A kind of notification the user can turn off; each is on until then. */
enum class NotificationKind(private val key: SettingKey) {
    SNOOZE(SettingKey.SNOOZE_NOTIFICATIONS);

    /** The settings are app-wide, so [accountEmail] does not change the answer. */
    suspend fun isEnabled(settings: SettingsStore, accountEmail: String?): Boolean = settings.observeBoolean(key, true).first()
}

/** Tells the user that snoozed mail is back. */
object SnoozeNotifier {
    private const val CHANNEL = "snooze"

    /**
     * One notification for an account's released batch. Tapping it opens the message when there is
     * one, else the account's mailbox.
     */
    fun notifyReleased(context: Context, email: String, released: List<MailData>, alert: Boolean) {
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.snooze_channel)).build()
        )
        // released must not be empty, or first() throws. The first message's id, cut to Int, is
        // both the notification id and the PendingIntent request code, so batches that start with
        // different messages get separate notifications and intents.
        val id = released.first().id.toInt()
        val open = Intent(context, MainActivity::class.java)
            .putExtra("from_notification", true)
            .putExtra("notif_t", NotificationSession.current.token(context))
            .putExtra("mail_account_id", email)
        // Only a one-message batch carries a folder and message id; with several messages the tap
        // opens the mailbox.
        released.singleOrNull()?.let { open.putExtra("mail_folder", it.folder).putExtra("mail_message_id", it.id) }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle(context.resources.getQuantityString(R.plurals.snooze_released, released.size, released.size))
            .setContentText(released.mapNotNull { it.subject }.joinToString())
            .setSubText(email)
            .setSilent(!alert)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Tagged with the account, so the same id from two accounts does not replace the other's
        // notification.
        manager.notify(email, id, notification)
    }
}
