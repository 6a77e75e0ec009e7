package com.obralix.firebase_events.models

import unnamed.i02

/**
 * This is only an alias, so ShowRateDialogEv and AskMeLaterEv are the same type.
 */
@i02
typealias ShowRateDialogEv = AskMeLaterEv
