// Stand-in for AdMob (not served here): the listener of an ad's load and close events.
package com.google.android.gms.ads;

/** Ad events; every method is empty so callers override what they need. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
