package com.selvavex.braingame.ads;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selvavex.braingame.WordAndroidActivity;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.entity.WordInterstitialUnit;

/**
 * AdMob interstitial. It has priority over the other units when several are ready. Every method
 * but isRunningOnForeground is meant to run on the UI thread.
 */
public class WordInterstitialUnitAndroidAdMob extends WordInterstitialUnit {

    private static final String AD_UNIT_ID = "ADMOB_INTERSTITIAL_AD_UNIT_ID_PLACEHOLDER";

    private final WordAndroidActivity baseActivity;

    /** Built by the first preload, so the SDK object is created on the UI thread. */
    private InterstitialAd interstitialAd;

    /** True from loadAd until onAdLoaded or onAdFailedToLoad. */
    private boolean isLoading = false;

    /** True between onAdOpened and onAdClosed; read from other threads. */
    private volatile boolean isShowing = false;

    public WordInterstitialUnitAndroidAdMob(final WordAndroidActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    private void buildInterstitialIfNeeded() {
        if (interstitialAd != null) {
            return;
        }

        interstitialAd = new InterstitialAd(baseActivity);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isLoading = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isLoading = false;
                Gdx.app.log(this.getClass().getName(), "ADMOB interstitial onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdOpened() {
                isShowing = true;
            }

            @Override
            public void onAdClosed() {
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
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void showInterstitial() {
        if (isReadyToShow()) {
            interstitialAd.show();
        }
    }

    @Override
    public void preloadIfNeeded() {
        buildInterstitialIfNeeded();
        if (isLoading || interstitialAd.isLoaded()) {
            return;
        }

        // The flag is cleared again if loadAd throws, so a later preload can retry.
        isLoading = true;
        try {
            final AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER") // test device
                    .build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception ex) {
            isLoading = false;
            WordErrorManager.logHandledException("ADMOB_INTERSTITIAL_LOAD_EXCEPT", ex);
        }
    }

    @Override
    public boolean isPriority() {
        return true;
    }
}
