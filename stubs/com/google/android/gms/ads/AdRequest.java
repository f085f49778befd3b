/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves: a request
 * that carries nothing, since the banner stand-in fetches no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
