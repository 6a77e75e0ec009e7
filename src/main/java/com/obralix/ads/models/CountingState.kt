package com.obralix.ads.models

/**
 * Module-internal, so these states never reach callers outside this module.
 */
internal enum class CountingState {
    NONE, COUNTING, COUNT_FINISHED
}
