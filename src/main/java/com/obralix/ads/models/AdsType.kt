package com.obralix.ads.models

/**
 * Each constant carries its lowercase string key in _value.
 */
enum class AdsType(var _value: String){
    BANNER_BOTTOM("banner_bottom"),
    BANNER_EXIT_DIALOG("banner_exit_dialog"),
    BANNER_EMPTY_SCREEN("banner_empty_screen"),
    INTERSTITIAL("interstitial"),
    INTERSTITIAL_OPA("interstitial_opa"),
    APP_OPEN_AD("app_open_ad"),
    REWARDED_ADS("rewarded_ads"),
}
