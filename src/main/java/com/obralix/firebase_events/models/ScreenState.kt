/*
 * Lists three screen states; getValue lowercases each name with the root locale, so HOME_RECENT
 * gives home_recent.
 */
package com.obralix.firebase_events.models

import java.util.Locale

enum class ScreenState {
    OVERLAP, STOP, HOME_RECENT;

    fun getValue(): String {
        return this.name.lowercase(Locale.ROOT)
    }
}
