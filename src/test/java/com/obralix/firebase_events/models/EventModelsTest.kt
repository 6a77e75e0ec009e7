/*
 * Checks how the analytics event models write granted permissions as one-letter codes and turn ad
 * load, show and paid-impression events into Bundles. It also checks how ad SDK error and
 * precision codes map to fixed values. Robolectric supplies a working android.os.Bundle, so each
 * test reads keys back from a real Bundle. A key that must be absent is checked with containsKey,
 * because getInt or getLong on a missing key would just return 0.
 */
package com.obralix.firebase_events.models

import com.obralix.firebase_events.models.TrackedPermission.BACKGROUND_LOCATION
import com.obralix.firebase_events.models.TrackedPermission.CAMERA
import com.obralix.firebase_events.models.TrackedPermission.LOCATION
import com.obralix.firebase_events.models.TrackedPermission.POST_NOTIFICATION
import com.obralix.firebase_events.models.TrackedPermission.STORAGE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventModelsTest {

    @Test
    fun trackedPermissionMergeKeepsOrderDropsRevokedAndAppendsNew() {
        // The stored codes are C, N and S, and STORAGE is not granted. C and N keep their stored
        // order, S is dropped, and LOCATION's code L, the only new grant, is appended.
        assertEquals("CNL", TrackedPermission.merge("CNS", setOf(POST_NOTIFICATION, CAMERA, LOCATION)))
        assertEquals(TrackedPermission.NONE, TrackedPermission.merge("CNS", emptySet()))
        // A stored NONE and unknown chars are dropped; new codes follow enum order.
        assertEquals("NC", TrackedPermission.merge(TrackedPermission.NONE, listOf(CAMERA, POST_NOTIFICATION)))
        // setOf keeps the insertion order CAMERA, STORAGE, POST_NOTIFICATION, yet the result is N,
        // S, C, so joinGranted sorts by enum order.
        assertEquals("NSC", TrackedPermission.joinGranted(setOf(CAMERA, STORAGE, POST_NOTIFICATION)))
        // Every entry needs its own code, or a merged string could not be read back one char per
        // permission.
        assertEquals(TrackedPermission.entries.size, TrackedPermission.entries.map { it.code }.toSet().size)
        assertEquals(BACKGROUND_LOCATION, TrackedPermission.fromCode('W'))
    }

    @Test
    fun adLoadEvSendsResultFieldsOnlyForResults() {
        // LOAD is not a result, so response_id and the error message go out as empty strings and
        // the error code and duration are left out, although all were given.
        val load = AdLoadEv("inter", AdLoadAction.LOAD, "Home", "unit", responseId = "r1",
            errorCode = 3, errorMessage = "boom", skipReason = "", durationMs = 20L).toBundle()
        assertEquals("", load.getString("response_id"))
        assertEquals("", load.getString("load_ad_ev_error_message"))
        assertFalse(load.containsKey("load_ad_ev_error_code"))
        assertFalse(load.containsKey("load_ad_ev_duration"))

        // A failed load carries every result field, and a 150-char error message is cut to 100
        // chars.
        val failed = AdLoadEv("inter", AdLoadAction.LOAD_FAILED, "Home", "unit", responseId = "r1",
            errorCode = 3, errorMessage = "x".repeat(150), durationMs = 20L).toBundle()
        assertEquals("r1", failed.getString("response_id"))
        assertEquals(3, failed.getInt("load_ad_ev_error_code"))
        assertEquals(100, failed.getString("load_ad_ev_error_message")!!.length)
        assertEquals(20L, failed.getLong("load_ad_ev_duration"))

        // LOADED does not send errorCode 3, and with durationMs left at its default no duration
        // key appears.
        val loadedNoCode = AdLoadEv("inter", AdLoadAction.LOADED, "Home", "unit", errorCode = 3).toBundle()
        assertFalse(loadedNoCode.containsKey("load_ad_ev_error_code"))
        assertFalse(loadedNoCode.containsKey("load_ad_ev_duration"))
    }

    @Test
    fun adLoadEvSkipSendsMessageOnlyForOtherReason() {
        // A SKIP with reason OTHER carries both its message and its reason.
        val other = AdLoadEv("inter", AdLoadAction.SKIP, "Home", "unit", errorMessage = "why",
            skipReason = AdLoadSkipReason.OTHER).toBundle()
        assertEquals("why", other.getString("load_ad_ev_error_message"))
        assertEquals(AdLoadSkipReason.OTHER, other.getString("load_ad_ev_skip_reason"))

        // A SKIP for CACHED blanks the message.
        val cached = AdLoadEv("inter", AdLoadAction.SKIP, "Home", "unit", errorMessage = "why",
            skipReason = AdLoadSkipReason.CACHED).toBundle()
        assertEquals("", cached.getString("load_ad_ev_error_message"))

        // A skip reason is sent only with SKIP, so RETRY blanks it.
        val retry = AdLoadEv("inter", AdLoadAction.RETRY, "Home", "unit",
            skipReason = AdLoadSkipReason.CACHED).toBundle()
        assertEquals("", retry.getString("load_ad_ev_skip_reason"))
    }

    @Test
    fun adShowEvBlanksFailureFieldsOnSuccessAndResponseIdWhenNotReady() {
        // The result is left at its default and success is expected. The reason, error code and
        // message are dropped although given, and the response id is kept.
        val ok = AdShowEv("inter", "Home", "unit", "r1", reason = AdShowReason.EXPIRED,
            errorCode = 1, errorMessage = "m").toBundle()
        assertEquals("", ok.getString("show_ad_ev_reason"))
        assertEquals("", ok.getString("show_ad_ev_error_message"))
        assertFalse(ok.containsKey("show_ad_ev_error_code"))
        assertEquals("r1", ok.getString("response_id"))

        // A failure with NOT_READY blanks the response id r1, keeps the reason and code, and cuts
        // a 250-char message to 100.
        val failed = AdShowEv("inter", "Home", "unit", "r1", AdShowResult.FAILED,
            AdShowReason.NOT_READY, 2, "y".repeat(250)).toBundle()
        assertEquals("", failed.getString("response_id"))
        assertEquals(AdShowReason.NOT_READY, failed.getString("show_ad_ev_reason"))
        assertEquals(2, failed.getInt("show_ad_ev_error_code"))
        assertEquals(100, failed.getString("show_ad_ev_error_message")!!.length)
    }

    @Test
    fun adShowReasonAndPrecisionMapCodes() {
        assertEquals(AdShowReason.NO_ACTIVITY, AdShowReason.fromMaxCode(-5601))
        assertEquals(AdShowReason.SDK_NOT_READY, AdShowReason.fromMaxCode(-24))
        assertEquals(AdShowReason.ALREADY_SHOWING, AdShowReason.fromMaxCode(-23))
        assertEquals(AdShowReason.OTHER, AdShowReason.fromMaxCode(0))
        // AdMob codes 0 to 4 map by position to the listed reasons, while 5 and -1, outside that
        // range, give OTHER.
        assertEquals(listOf(AdShowReason.INTERNAL_ERROR, AdShowReason.ALREADY_SHOWING,
            AdShowReason.SDK_NOT_READY, AdShowReason.APP_BACKGROUND, AdShowReason.MEDIATION_ERROR,
            AdShowReason.OTHER, AdShowReason.OTHER), listOf(0, 1, 2, 3, 4, 5, -1).map(AdShowReason::fromAdMobCode))
        // ALL must hold whatever the mappers return, here for Max code 7 and AdMob code 4.
        assertTrue(AdShowReason.ALL.containsAll(listOf(AdShowReason.fromMaxCode(7), AdShowReason.fromAdMobCode(4))))
        // Precision codes 1 to 3 map in order, and both 0 and the out-of-range -1 give UNKNOWN.
        assertEquals(listOf(AdPrecision.UNKNOWN, AdPrecision.ESTIMATED, AdPrecision.PUBLISHER_PROVIDED,
            AdPrecision.PRECISE, AdPrecision.UNKNOWN), listOf(0, 1, 2, 3, -1).map(AdPrecision::fromCode))
    }

    @Test
    fun paidImpressionRevenueIsMicrosOverAMillion() {
        // 2,500,000 micros divided by 1,000,000 is 2.5, which a double holds exactly, hence the
        // delta of 0.0. The raw micros also go out as valueMicros, and a network left unset is an
        // empty string.
        val b = AdPaidImpressionEv("unit", "inter", AdPrecision.PRECISE, 2_500_000L, "USD").toBundle()
        assertEquals(2.5, b.getDouble("ad_revenue"), 0.0)
        assertEquals(2_500_000L, b.getLong("valueMicros"))
        assertEquals("", b.getString("network"))
    }
}
