/*
 * Stand-in for Google Mobile Ads (served by the Play services app, which no machine here has): no ad
 * is ever loaded; every load fails with a message that says so.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
