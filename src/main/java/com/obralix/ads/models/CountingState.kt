package com.obralix.ads.models

internal enum class CountingState {
    NONE, COUNTING, COUNT_FINISHED
}
