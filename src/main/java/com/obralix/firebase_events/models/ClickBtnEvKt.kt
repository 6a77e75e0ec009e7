/*
 * Declares a deprecated alias for Any, with no event fields and no Bundle conversion.
 */
package com.obralix.firebase_events.models

@Deprecated("Not in use")
typealias _ClickBtnEv = Any
