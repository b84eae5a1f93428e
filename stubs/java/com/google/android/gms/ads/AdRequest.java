// Stand-in for AdMob (not served here): an ad request, built by its Builder.
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
