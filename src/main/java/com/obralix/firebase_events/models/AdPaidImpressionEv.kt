/*
 * Carries one paid ad impression and turns it into a Bundle of string, long and double params. It
 * takes five required fields plus optional source details. Only ad_unit_id goes through
 * EventValues.paramValue; the other strings go in as given.
 */
package com.obralix.firebase_events.models

import android.os.Bundle
import unnamed.EventValues

data class AdPaidImpressionEv(
    private val adUnitId: String,
    private val adType: String,
    private val precision: String,
    private val valueMicros: Long,
    private val currency: String,

    private val network: String = "",
    private val mediationGroupName: String = "",
    private val adSourceInstanceId: String = "",
    private val adSourceInstanceName: String = "",
    private val adSourceId: String = "",
    private val adSourceName: String = "",
    private val responseId: String = ""
) {
    /**
     * Dividing by a double keeps the fraction, so 1_500_000 micros gives 1.5 where integer
     * division would give 1.
     */
    fun adRevenue(): Double = valueMicros / 1_000_000.0

    /**
     * Every key is written on each call, so unset optional fields appear as empty strings instead
     * of being absent.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString("ad_unit_id", EventValues.paramValue(adUnitId))
        putString("ad_type", adType)
        putString("precision", precision)
        putLong("valueMicros", valueMicros)
        putDouble("ad_revenue", adRevenue())
        putString("currency", currency)
        putString("network", network)
        putString("mediation_group_name", mediationGroupName)
        putString("ad_source_instance_id", adSourceInstanceId)
        putString("ad_source_instance_name", adSourceInstanceName)
        putString("ad_source_id", adSourceId)
        putString("ad_source_name", adSourceName)
        putString("response_id", responseId)
    }

    companion object {
        const val NETWORK_GOOGLE_ADMOB = "GOOGLE_ADMOB"
    }
}
