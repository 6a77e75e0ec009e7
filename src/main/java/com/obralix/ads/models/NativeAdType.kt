package com.obralix.ads.models

// 2/ type: size sử dụng cho Native Ads
enum class NativeAdType {
    /**
     * Only the constant names identify these sizes. Unlike AdsType, there is no string key.
     */
    SMALL, MEDIUM, DIALOG
}
