// Stand-in for the Amazon Mobile Ads SDK class of the same name: an AdListener whose callbacks do
// nothing.
package com.amazon.device.ads;

public class DefaultAdListener implements AdListener {

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }
}
