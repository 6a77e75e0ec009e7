package com.obralix.firebase_events.models

/**
 * Aliases Any, so it accepts any value and carries no fields.
 */
@Deprecated("Not in use")
typealias _ClickBtnEv = Any
