/*
 * String labels for ad formats, with ALL holding all five in declaration order.
 */
package com.obralix.firebase_events.models

object AdType {
    const val BANNER   = "banner"
    const val INTER    = "inter"
    const val REWARD   = "reward"
    const val NATIVE   = "native"
    const val APP_OPEN = "app_open"

    val ALL = listOf(BANNER, INTER, REWARD, NATIVE, APP_OPEN)
}
