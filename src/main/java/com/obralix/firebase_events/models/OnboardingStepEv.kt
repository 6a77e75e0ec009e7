package com.obralix.firebase_events.models

import android.os.Bundle

/**
 * Log an onboarding step.
 *
 * @param stepName name of the onboarding step
 * @param completed whether the step complete or not
 * @param reason the reason for the step result (back, next, skip, timeout)
 */
data class OnboardingStepEv(
    private val stepName: String,
    private val completed: String,
    private val reason: String
) {
    /**
     * completed is stored as a string, not a boolean, so readers of the bundle must compare text
     * values.
     */
    fun toBundle(): Bundle {
        return Bundle().also {
            it.putString("step_name", stepName)
            it.putString("completed", completed)
            it.putString("reason", reason)
        }
    }

    /**
     * Suggested stepName and reason values; the constructor still accepts any string.
     */
    companion object {
        const val STEP_ONBOARDING_DONE = "onboardingDone"
        const val REASON_BACK = "back"
        const val REASON_NEXT = "next"
        const val REASON_SKIP = "skip"
        const val REASON_TIMEOUT = "timeout"
    }
}
