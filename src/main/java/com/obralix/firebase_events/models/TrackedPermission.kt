package com.obralix.firebase_events.models

/**
 * Permissions tracked for onboarding analytics (`perm_*_granted/denied`).
 * Each permission is stored by its one-char [code], so a set of granted
 * permissions can be kept as a compact string of codes.
 */
enum class TrackedPermission(
    val code: Char,
    val reasonName: String,
) {
    /**
     * Codes must stay unique and unchanged, since stored strings hold them; a duplicate would
     * leave only the last entry reachable through fromCode.
     */
    POST_NOTIFICATION('N', "notification"),
    STORAGE('S', "storage"),
    CAMERA('C', "camera"),
    MICROPHONE('M', "microphone"),
    LOCATION('L', "location"),
    CONTACTS('K', "contacts"),
    PHONE('P', "phone"),
    SMS('X', "sms"),
    CALENDAR('D', "calendar"),
    BLUETOOTH('H', "bluetooth"),
    PHYSICAL_ACTIVITY('Y', "physical_activity"),
    TRACKING('T', "tracking"),
    OVERLAY('O', "overlay"),
    USAGE_ACCESS('U', "usage_access"),
    ACCESSIBILITY('A', "accessibility"),
    VPN('V', "vpn"),
    BATTERY_OPTIMIZATION('B', "battery"),
    EXACT_ALARM('R', "alarm"),
    ALL_FILES_ACCESS('F', "all_files_access"),
    NOTIFICATION_LISTENER('G', "notification_listener"),
    DEVICE_ADMIN('Q', "device_admin"),
    INSTALL_PACKAGES('I', "install_packages"),
    FULL_SCREEN_NOTIFICATION('E', "full_screen_notification"),
    BACKGROUND_LOCATION('W', "background_location"),
    AUTO_START('J', "auto_start"),
    BACKGROUND_START('Z', "background_start");

    /** `perm_<reasonName>_granted / denied`. */
    fun onboardingReason(granted: Boolean): String = "perm_${reasonName}_${if (granted) "granted" else "denied"}"

    companion object {
        /** Returned by [merge] when nothing is granted. */
        const val NONE = "none"

        private val byCode = entries.associateBy { it.code }

        fun fromCode(code: Char): TrackedPermission? = byCode[code]

        /** Codes of the granted permissions, in enum order, or [NONE] if the collection is empty. */
        fun joinGranted(granted: Collection<TrackedPermission>): String = merge("", granted)

        /**
         * Merges a previously stored code string with the currently granted
         * permissions: still-granted codes keep their existing relative order,
         * codes no longer granted (or unknown) are dropped, and newly granted
         * ones are appended in enum order. Each permission has exactly one
         * code, so no char repeats. Returns [NONE] if nothing is granted.
         */
        fun merge(
            previous: String,
            granted: Collection<TrackedPermission>,
        ): String {
            // An empty grant set yields NONE, even when previous holds codes.
            if (granted.isEmpty()) return NONE
            val activeCodes = granted.toSet()
            val result = LinkedHashSet<TrackedPermission>()
            // Unknown chars, including those of a stored NONE, and revoked codes are dropped;
            // repeated chars collapse in the set.
            previous.mapNotNullTo(result) { byCode[it]?.takeIf { p -> p in activeCodes } }
            // Adding an already-present permission keeps its place, so only new ones go at the
            // end. Example: previous "CNS", granted {N, C, L} gives "CNL".
            activeCodes.asSequence().sortedBy { it.ordinal }.forEach(result::add)
            return result.joinToString("") { it.code.toString() }
        }
    }
}
