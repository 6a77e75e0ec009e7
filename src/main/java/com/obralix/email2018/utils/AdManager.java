/*
 * Puts a banner into a given container and starts interstitial loads, skipping both for Pro users.
 * Since AppSettings.isProUser returns false, neither check stops a load.
 */
package com.obralix.email2018.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/** Loads the banner and interstitial ads; Pro users get none. */
public class AdManager {

    public interface AdListener {
        void onAdLoaded();

        void onAdFailed();
    }

    public static void loadBanner(Activity activity, FrameLayout container) {
        if (AppSettings.isProUser() || container == null) return;
        AdView adView = new AdView(activity);
        // Any earlier banner or other child is removed, so calling this again leaves exactly one
        // AdView in the container.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Null for Pro users. */
    public static InterstitialAd loadInterstitial(Context context, com.google.android.gms.ads.AdListener listener) {
        if (AppSettings.isProUser()) return null;
        InterstitialAd interstitialAd = new InterstitialAd(context);
        // The listener is attached before loadAd, so the outcome of this load is reported to it.
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    public static InterstitialAd loadInterstitial(Context context, AdListener listener) {
        // Adapts the app's two-method listener: only load success and load failure are forwarded,
        // and the error code is dropped.
        return loadInterstitial(context, new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailed();
            }
        });
    }
}
