// Stand-in for the Amazon Mobile Ads SDK interface of the same name: callbacks of a banner or
// interstitial.
package com.amazon.device.ads;

public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdDismissed(Ad ad);
}
