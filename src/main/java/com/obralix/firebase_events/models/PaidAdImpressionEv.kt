/*
 * Holds one paid ad impression and, through toBundle, copies its five fields into a new Android
 * Bundle under fixed snake_case keys.
 */
package com.obralix.firebase_events.models

import android.os.Bundle

import unnamed.EventModel

@EventModel
data class PaidAdImpressionEv(
    private val adUnitId: String,
    private val adType: String,
    private val currency: String,
    private val revenue: Double,
    private val precisionType: String
) {
    fun toBundle() = Bundle().apply {
        putString("ad_unit_id", adUnitId)
        putString("ad_type", adType)
        putString("currency", currency)
        // Revenue keeps its Double type here, while every other field goes in as a string.
        putDouble("revenue", revenue)
        putString("precision_type", precisionType)
    }
}
