package com.obralix.ads.models

// 2/ type: size sử dụng cho Native Ads
enum class NativeAdType {
    SMALL, MEDIUM, DIALOG
}
