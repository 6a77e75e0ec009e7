package com.obralix.firebase_events.models

// Older name for AdDismissEv.
@Deprecated("Use AdDismissEv")
typealias DismissAdEv = AdDismissEv
