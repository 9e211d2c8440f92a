/*
 * Stand-in for the ad listener of Google's AdMob SDK (not served here).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(final int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
