/*
 * Keeps one process-wide CoreMailEcho in CoreMailEchoHolder: init stores it, awaitReady waits for
 * it, and database() builds a DbManager from its context, which messages() wraps. keepAccount
 * saves a signed-in account's password and writes its account row on a background coroutine,
 * setting the layer up first if nothing has.
 */
package unnamed

import android.content.Context
import com.obralix.coremail.db.CoreMailDatabase
import com.obralix.coremail.db.dao.DbManager
import com.obralix.coremail.db.entity.CoreAccount
import com.obralix.coremail.db.entity.MailData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The core mail layer as the workers reach it: set up once with [init], then [database] hands out
 * the DAO functions of [CoreMailDatabase] and [messages] the message operations on top of them.
 */
class CoreMailEcho private constructor(val context: Context) {

    /** Message operations over the coremail tables. */
    class Messages(private val db: DbManager) {
        /** Takes the account's snoozes due at [now] off and gives the messages that come back; a failure is the Result's. */
        suspend fun releaseExpiredSnoozes(now: Long, email: String): Result<List<MailData>> =
            runCatching { db.snoozeFuncs.releaseDue(email, now) }
    }

    companion object {
        fun init(context: Context) {
            // The application context is kept so the holder never holds on to an activity; a later
            // call replaces the instance.
            CoreMailEchoHolder.instance = CoreMailEcho(context.applicationContext)
        }

        /** Suspends until [init] has run; the layer is ready from then on. */
        suspend fun awaitReady() {
            // Polls every 10 ms and never returns if init never runs.
            while (CoreMailEchoHolder.instance == null) delay(10)
        }

        /**
         * Throws IllegalStateException from checkNotNull before init; each call makes a new
         * DbManager.
         */
        fun database(): DbManager = DbManager(CoreMailDatabase.getInstance(checkNotNull(CoreMailEchoHolder.instance).context))

        fun messages(): Messages = Messages(database())

        /**
         * Keeps an account that signed in on the mail screens as an ACTIVE core mail account, with its
         * password in the "core_mail_credentials" preferences, so that the sync and the shared drafts
         * work for it.
         */
        @JvmStatic
        fun keepAccount(context: Context, email: String, password: String?, imapHost: String, imapPort: Int,
                        smtpHost: String?, smtpPort: Int, ssl: Boolean) {
            // apply writes in the background; a null password removes the account's entry, as
            // putString with null does.
            context.getSharedPreferences("core_mail_credentials", Context.MODE_PRIVATE).edit().putString(email, password).apply()
            val security = if (ssl) 1 else 0
            val account = CoreAccount(email = email, authType = "PASSWORD", imapHost = imapHost, imapPort = imapPort,
                imapSecurity = security, smtpHost = smtpHost.orEmpty(), smtpPort = smtpPort, smtpSecurity = security, status = "ACTIVE")
            // keepAccount returns before the account row is written.
            CoroutineScope(Dispatchers.IO).launch {
                if (CoreMailEchoHolder.instance == null) init(context)
                val accounts = database().accountFuncs
                val stored = accounts.findByEmail(email)
                // An account already stored keeps its createdAt and lastSyncAt; every other field
                // comes from the new account, so its status becomes ACTIVE again.
                if (stored == null) accounts.insert(account) else accounts.update(account.copy(createdAt = stored.createdAt, lastSyncAt = stored.lastSyncAt))
            }
        }
    }
}

/** The [CoreMailEcho] set up by [CoreMailEcho.init]; null until then. */
object CoreMailEchoHolder {
    /**
     * Volatile, so the instance that init sets on one thread is seen by awaitReady's loop on
     * another.
     */
    @Volatile
    var instance: CoreMailEcho? = null
}
