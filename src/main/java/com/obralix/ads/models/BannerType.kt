package com.obralix.ads.models

/**
 * Banner placements. LARGE has no matching banner key in AdsType.
 */
enum class BannerType{
    BOTTOM,
    EMPTY_SCREEN,
    EXIT_DIALOG,
    LARGE ,
}
