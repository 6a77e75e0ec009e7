package com.obralix.ads.models

/**
 * Banner placements.
 */
enum class BannerType{
    BOTTOM,
    EMPTY_SCREEN,
    EXIT_DIALOG,
    LARGE ,
}
