package com.selvavex.braingame.ads;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.badlogic.gdx.Gdx;
import com.selvavex.braingame.WordAndroidActivity;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.entity.WordInterstitialUnit;

/**
 * Amazon interstitial, shown when no priority unit is ready. Every method but
 * isRunningOnForeground is meant to run on the UI thread.
 */
public class WordInterstitialUnitAndroidAmazon extends WordInterstitialUnit {

    private final WordAndroidActivity baseActivity;

    /** Built by the first preload, so the SDK object is created on the UI thread. */
    private InterstitialAd interstitialAd;

    /** True from an accepted loadAd until onAdLoaded or onAdFailedToLoad. */
    private boolean isLoading = false;

    /** True from a successful showAd until onAdDismissed; read from other threads. */
    private volatile boolean isShowing = false;

    public WordInterstitialUnitAndroidAmazon(final WordAndroidActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    private void buildInterstitialIfNeeded() {
        if (interstitialAd != null) {
            return;
        }

        interstitialAd = new InterstitialAd(baseActivity);
        interstitialAd.setListener(new DefaultAdListener() {
            @Override
            public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
                isLoading = false;
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                isLoading = false;
                Gdx.app.log(this.getClass().getName(), "AMAZON interstitial onAdFailedToLoad: " + error.getMessage());
            }

            @Override
            public void onAdDismissed(Ad ad) {
                isShowing = false;
            }
        });
    }

    @Override
    public boolean isRunningOnForeground() {
        return isShowing;
    }

    @Override
    public boolean isReadyToShow() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void showInterstitial() {
        if (!isReadyToShow()) {
            return;
        }
        // Set before showAd in case the dismissal comes back inside the call.
        isShowing = true;
        if (!interstitialAd.showAd()) {
            isShowing = false;
        }
    }

    @Override
    public void preloadIfNeeded() {
        buildInterstitialIfNeeded();
        if (isLoading || interstitialAd.isReady()) {
            return;
        }

        // loadAd answers false when it does not start a load; the flag is then cleared again.
        isLoading = true;
        try {
            if (!interstitialAd.loadAd()) {
                isLoading = false;
            }
        } catch (Exception ex) {
            isLoading = false;
            WordErrorManager.logHandledException("AMAZON_INTERSTITIAL_LOAD_EXCEPT", ex);
        }
    }
}
