/*
 * Contract a platform runtime implements to load, show and hide banner and interstitial ads,
 * report banner height and receive per-frame update ticks.
 */
package com.selvavex.braingame.manager.runtime;

public interface WordAdsRuntime {

    void initializeAds();

    void showInterstitialNow();

    void showBanner();

    void hideBanner();

    float getVisibleBannerHeightPercent();

    void refreshBanners();

    boolean isAdRunningOnForeground();

    void onUpdateTick();
}
