/*
 * Integer result codes; AdShowEv treats only SUCCESS (1) as a success.
 */
package com.obralix.firebase_events.models

object AdShowResult {
    const val SUCCESS = 1
    const val FAILED  = 0
}
