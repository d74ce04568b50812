/*
 * Stand-in for Google Mobile Ads (served by the Play services app, which no machine here has): no ad
 * is ever loaded; every load fails with a message that says so.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /** No ad is served here: the callback always hears that the load failed. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Fails at once on the caller's thread, whereas the library loads in the background and
        // answers later.
        callback.onAdFailedToLoad(new LoadAdError(3, "No ad is served here (ads stand-in)"));
    }

    public abstract void show(Activity activity);
}
