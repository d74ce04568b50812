/*
 * Stand-in for Google Mobile Ads (served by the Play services app, which no machine here has): no ad
 * is ever loaded; every load fails with a message that says so.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
