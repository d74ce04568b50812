/*
 * Stand-in for Google Mobile Ads (served by the Play services app, which no machine here has): no ad
 * is ever loaded; every load fails with a message that says so.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
