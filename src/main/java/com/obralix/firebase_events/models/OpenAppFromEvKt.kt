package com.obralix.firebase_events.models

/**
 * Aliases Any, so it names no event fields or Bundle keys.
 */
@Deprecated("Not in use")
typealias _OpenAppFromEv = Any
