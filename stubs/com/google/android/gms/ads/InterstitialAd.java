/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves: the app
 * only declares a field of this type.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
