package com.obralix.ads.models

/**
 * Module-internal loading progress: NONE, then LOADING, then FINISHED.
 */
internal enum class LoadingState {
    NONE,
    LOADING,
    FINISHED
}
