/*
 * The ad formats: banner, interstitial and rewarded.
 */
package com.cymevia.sdk.ads;

public enum AdType {
    Banner,
    Interstitial,
    Rewarded
}
