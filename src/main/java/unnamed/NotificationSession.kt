/*
 * Hands out one random token, read from private preferences or made and saved on the first call,
 * and kept until the app's data is cleared.
 */
package unnamed

import android.content.Context
import java.util.UUID

/**
 * The token that the app's notifications carry in "notif_t": an open whose token differs is not
 * taken as a notification open. It is made at random once and kept in the app's preferences.
 */
class NotificationSession private constructor() {
    /**
     * Synchronized so that two first calls cannot each make and save a different token.
     */
    @Synchronized
    fun token(context: Context): String {
        val preferences = context.getSharedPreferences("notification_session", Context.MODE_PRIVATE)
        return preferences.getString("token", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }
    }

    companion object {
        val current = NotificationSession()
    }
}
