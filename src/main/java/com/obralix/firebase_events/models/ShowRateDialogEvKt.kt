/*
 * Makes ShowRateDialogEv another name for AskMeLaterEv, not a new type.
 */
package com.obralix.firebase_events.models

import unnamed.EventModel

@EventModel
typealias ShowRateDialogEv = AskMeLaterEv
