package com.obralix.firebase_events.models

/** The rate dialog's "ask me later" choice; it carries no fields. */
class AskMeLaterEv
