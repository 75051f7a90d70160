/*
 * Runs two bottom banners, AdMob and Amazon, plus an interstitial manager for the Android
 * activity. initializeAds registers the interstitial units, then on the UI thread builds both
 * banner views hidden and adds them to the activity's root layout. The load callbacks, showBanner
 * and hideBanner all lead into switchVisibleBannerIfNeeded, which on the UI thread chooses the
 * banner to show from three shared fields: hideAllBanners, hasAmazonAdReadyToShow and
 * forceAdMobUntilMs. The game loop drives interstitials through onUpdateTick, and the activity's
 * pause, resume and destroy events reach the views through the matching methods.
 */
package com.selvavex.braingame.managers;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.DefaultAdListener;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selvavex.braingame.WordAndroidActivity;
import com.selvavex.braingame.ads.WordInterstitialManagerAndroid;
import com.selvavex.braingame.ads.WordInterstitialUnitAndroidAdMob;
import com.selvavex.braingame.ads.WordInterstitialUnitAndroidAmazon;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.manager.runtime.WordAdsRuntime;
import com.selvavex.braingame.util.WordConfigDebug;

public class WordAdsRuntimeImplAndroid implements WordAdsRuntime {

    /**
     * Set by the Amazon listener on load and cleared on failure; updateVisibility reads it to
     * decide whether Amazon may replace AdMob.
     */
    protected boolean hasAmazonAdReadyToShow = false;
    /**
     * Epoch milliseconds of the last AdMob banner open, recorded by onAdOpened.
     */
    protected long lastBannerClickMs;
    /**
     * When true, updateVisibility hides both banners whatever the other flags say; showBanner
     * clears it and hideBanner sets it.
     */
    private boolean hideAllBanners = false;
    /**
     * Epoch-millisecond deadline before which Amazon cannot take over from AdMob; it starts at 0,
     * so there is no priority period before the first showBanner.
     */
    private long forceAdMobUntilMs;

    private final WordAndroidActivity baseActivity;
    private AdView adMobView;

    private AdLayout amazonAdView;

    private final WordInterstitialManagerAndroid interstitialManager;

    /**
     * The interstitial manager is created here, but it gets no ad units until initializeAds runs.
     */
    public WordAdsRuntimeImplAndroid(final WordAndroidActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.interstitialManager = new WordInterstitialManagerAndroid(baseActivity);
    }

    @Override
    public void initializeAds() {
        // Interstitial units are registered at once on the calling thread, while the banners are
        // built later, when the UI thread runs the posted task.
        initializeInterstitials();
        initializeBanners();
    }

    private void initializeBanners() {
        // Views are created and attached inside a UI-thread task because Android only allows view
        // changes on that thread.
        baseActivity.runOnUiThread(new Runnable() {
            public void run() {
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The shorter screen side is used so that the width cap is the same in portrait
                // and landscape.
                final int consideredWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);

                // this max size is a max value, it will depend on banners ratio at render time
                int bannerMaxHeight = (int) (Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) * 0.12f);
                // For a 1080x1920 display the caps are 1080 px wide and (int)(1920 * 0.12) = 230
                // px high.
                int bannerMaxWidth = consideredWidth;

                // Amazon's view must be built before the addView below, which reads its layout
                // height.
                buildAmazonBanner(bannerMaxWidth, bannerMaxHeight, displayMetrics.density);
                buildAdmobBanner(bannerMaxWidth, bannerMaxHeight, displayMetrics.density);

                // Both views are full width and anchored to the bottom centre; Amazon's keeps its
                // 54dp height cap.
                final FrameLayout.LayoutParams bannerViewLayoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER);

                // add both hidden; visibility is switched once the ads load
                baseActivity.rootLayout.addView(amazonAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        amazonAdView.getLayoutParams().height, Gravity.BOTTOM | Gravity.CENTER));
                // AdMob is added last, so it is drawn over the Amazon view if both are ever
                // visible.
                baseActivity.rootLayout.addView(adMobView, bannerViewLayoutParams);
            }
        });
    }

    private void initializeInterstitials() {
        // AdMob is registered before Amazon; each unit wraps the same activity.
        interstitialManager.addInterstitialOption(new WordInterstitialUnitAndroidAdMob(baseActivity));
        interstitialManager.addInterstitialOption(new WordInterstitialUnitAndroidAmazon(baseActivity));
    }

    public void buildAmazonBanner(int bannerMaxWidth, int bannerMaxHeight, float density) {
        // The Amazon banner always uses the fixed 320x50 size, whatever the caps passed in.
        this.amazonAdView = new AdLayout(baseActivity, AdSize.SIZE_320x50);

        // Debug mode turns on the SDK's logging and test ads for the whole registration, not only
        // this view.
        if (WordConfigDebug.is_AMAZON_AD_DEBUG_MODE()) {
            AdRegistration.enableLogging(true);
            AdRegistration.enableTesting(true);
        }

        // 54 dp converted to pixels: at density 3.0 this is 162 px, and initializeBanners reuses
        // this height when it attaches the view.
        int maxBannerHeight = (int) (54 * density);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, maxBannerHeight, Gravity.CENTER);
        // Only the height of these params is kept, because initializeBanners reads it back and
        // attaches the view with bottom gravity.
        amazonAdView.setLayoutParams(layoutParams);
        amazonAdView.setBackgroundColor(Color.TRANSPARENT);
        // The view stays hidden until updateVisibility picks it.
        amazonAdView.setVisibility(View.GONE);
        amazonAdView.setListener(new DefaultAdListener() {
            @Override
            public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
                // The flag is set before the re-evaluation, so the posted task sees the new ad as
                // ready.
                hasAmazonAdReadyToShow = true;
                switchVisibleBannerIfNeeded();
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                Gdx.app.log(this.getClass().getName(), "AMAZON onAdFailedToLoad: " + error.getMessage());
                // Clearing the flag makes the next evaluation fall back to AdMob.
                hasAmazonAdReadyToShow = false;
                switchVisibleBannerIfNeeded();
            }
        });

        try {
            // Any exception from registering the key is logged and swallowed, so banner setup
            // carries on with AdMob.
            AdRegistration.setAppKey("AMAZON_APP_KEY_PLACEHOLDER");
        } catch (Exception ex) {
            WordErrorManager.logHandledException("ADS_AMAZON_SET_APP_KEY_EXCEPT", ex);
        }
    }

    /**
     * Called from both SDKs' listeners, showBanner and hideBanner, and all of them share the same
     * decision logic.
     */
    private void switchVisibleBannerIfNeeded() {
        // this method is triggered by different sources, so always run it on the UI thread
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateVisibility();
                } catch (Exception ex) {
                    // Errors are logged instead of thrown, so a failed visibility change cannot
                    // end the UI-thread task with an exception.
                    WordErrorManager.logHandledException("SWITCH_BANNERS_VISIB_EXCEPT", ex);
                }
            }

            private void updateVisibility() {
                // The full selection runs only after both views exist; before initializeBanners
                // has built them, the fallback branch applies.
                if(adMobView!=null && amazonAdView!=null) {
                    if (hideAllBanners) {
                        adMobView.setVisibility(View.GONE);
                        amazonAdView.setVisibility(View.GONE);
                    } else {
                        // correct issues in some scenarios where both are visible
                        if (amazonAdView.getVisibility() == View.VISIBLE && adMobView.getVisibility() == View.VISIBLE) {
                            adMobView.setVisibility(View.GONE);
                        }

                        // correct issues in some scenarios where none is visible
                        else if (amazonAdView.getVisibility() == View.GONE && adMobView.getVisibility() == View.GONE) {
                            adMobView.setVisibility(View.VISIBLE);
                        }

                        // admob keeps priority for a while after the banner is shown
                        boolean isOnAdMobPriorityPeriod = false;
                        // The comparison uses >=, so priority lasts through the deadline itself.
                        // If showBanner runs at t=1,000,000, the deadline is 1,058,000: an Amazon
                        // load at 1,030,000 keeps AdMob, and one at 1,060,000 switches. No timer
                        // re-runs this at the deadline, so the switch waits for the next load
                        // event or show/hide call.
                        if (forceAdMobUntilMs >= System.currentTimeMillis()) {
                            isOnAdMobPriorityPeriod = true;
                        }

                        // eventually use amazon to replace admob if available, otherwise admob stays
                        if (hasAmazonAdReadyToShow && !isOnAdMobPriorityPeriod) {
                            // When Amazon is already visible nothing changes here, and the
                            // both-visible correction above has already hidden AdMob.
                            if (amazonAdView.getVisibility() != View.VISIBLE) {
                                adMobView.setVisibility(View.GONE);
                                amazonAdView.setVisibility(View.VISIBLE);
                            }
                        }

                        // if no amazon ad is ready or admob has priority, just show admob
                        else {
                            // AdMob readiness is not tracked, so AdMob is shown here even if its
                            // own last load failed.
                            adMobView.setVisibility(View.VISIBLE);
                            amazonAdView.setVisibility(View.GONE);
                        }
                    }
                } // fallback when one of the banners was not built
                else {
                    // With only one view built, that view is made visible even when hideAllBanners
                    // is set.
                    if(amazonAdView!=null) {amazonAdView.setVisibility(View.VISIBLE);}
                    if(adMobView!=null) {adMobView.setVisibility(View.VISIBLE);}
                }
            }
        });
    }

    public void buildAdmobBanner(int bannerMaxWidth, int bannerMaxHeight, float density) {
        System.out.println("BUILD ADMOB - Current thread: " + Thread.currentThread().getId());
        adMobView = new AdView(baseActivity);
        // standard banner size is 320dp width and 50dp height
        com.google.android.gms.ads.AdSize desiredAdSize = com.google.android.gms.ads.AdSize.BANNER;
        String desiredAdUnitId = "ADMOB_BANNER_AD_UNIT_ID_PLACEHOLDER";
        // Sizes are compared in dp. A 1536x2048 tablet at density 2 gives 768 dp wide and
        // (int)(245 / 2) = 122 dp high, so it gets the leaderboard. A 1080x1920 phone at density 3
        // gives 360 dp wide and gets the standard banner.
        if (((int) (bannerMaxWidth / density) >= 728) && ((int) (bannerMaxHeight / density) >= 90)) {
            desiredAdSize = com.google.android.gms.ads.AdSize.LEADERBOARD;
            desiredAdUnitId = "ADMOB_LEADERBOARD_AD_UNIT_ID_PLACEHOLDER";
        }

        // Size and unit id are set before loadAd, which is called at the end of this method.
        adMobView.setAdSize(desiredAdSize);
        adMobView.setAdUnitId(desiredAdUnitId);
        adMobView.refreshDrawableState();
        adMobView.setBackgroundColor(Color.TRANSPARENT);
        adMobView.setVisibility(View.GONE);
        // The AdMob listener runs the same visibility check on load and on failure, and it records
        // clicks.
        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Gdx.app.log(this.getClass().getName(), "ADMOB onAdClosed: ");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // switch to the other banner if possible
                switchVisibleBannerIfNeeded();
                Gdx.app.log(this.getClass().getName(), "ADMOB onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                switchVisibleBannerIfNeeded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Gdx.app.log(this.getClass().getName(), "ADMOB onAdOpened (CLICKED?): ");
                // An open of the banner is taken as a click, and its time is recorded.
                lastBannerClickMs = System.currentTimeMillis();
            }
        });

        // The request registers one test device ID.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER") // test device
                .build();

        // AdMob starts loading as soon as it is built, while the Amazon view only loads when
        // refreshBanners is called.
        adMobView.loadAd(adRequest);
    }

    @Override
    public void showInterstitialNow() {
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The interstitial manager decides whether an interstitial is actually shown at
                // this point.
                interstitialManager.onPointThatCanShowInterstitial();
            }
        });
    }

    @Override
    public void refreshBanners() {
        baseActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (amazonAdView != null) {
                    // This is the only place the Amazon banner asks for an ad, so Amazon never
                    // becomes ready until this has run.
                    amazonAdView.loadAd();
                }
            }
        });
    }

    @Override
    public void showBanner() {
        hideAllBanners = false;
        // Each showBanner restarts a 58-second window in which AdMob keeps the slot even if Amazon
        // is ready.
        forceAdMobUntilMs = System.currentTimeMillis() + 58000L;
        switchVisibleBannerIfNeeded();
    }

    @Override
    public void hideBanner() {
        // Both views are hidden on the UI thread, but no ad requests are stopped.
        hideAllBanners = true;
        switchVisibleBannerIfNeeded();
    }

    public void onPause() {
        if (adMobView != null) {
            // Only the AdMob view is paused and resumed; the Amazon view gets no lifecycle calls
            // here.
            adMobView.pause();
        }
    }

    public void onResume() {
        if (adMobView != null) {
            adMobView.resume();
        }
    }

    public void onDestroy() {
        // If destroying AdMob throws, the Amazon view is not destroyed, because both calls share
        // one try block.
        try {
            if (adMobView != null) {
                adMobView.destroy();
            }

            if (amazonAdView != null) {
                amazonAdView.destroy();
            }
        } catch (Exception ex) {
            Gdx.app.log(this.getClass().getName(), "banner onDestroy except: ", ex);
        }
    }

    @Override
    public void onUpdateTick() {
        // Each game-loop tick is passed on so the interstitial manager can advance its own state.
        interstitialManager.onUpdateTick();
    }

    @Override
    public float getVisibleBannerHeightPercent() {
        // Takes the taller visible banner; getHeight is 0 until the view has been laid out, so a
        // banner that was just shown adds nothing yet.
        float currentHeight = 0;
        if(adMobView!=null && adMobView.getVisibility()==View.VISIBLE) {
            currentHeight = Math.max(adMobView.getHeight(), currentHeight);
        }

        if(amazonAdView!=null && amazonAdView.getVisibility()==View.VISIBLE) {
            currentHeight = Math.max(amazonAdView.getHeight(), currentHeight);
        }

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        baseActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float totalHeight = displayMetrics.heightPixels;
        // Percent of screen height plus a 0.2 margin: a 150 px banner on a 1920 px screen gives
        // 0.2 + 7.8125 = 8.0125, and with no banner visible the result is 0.2.
        float visibleBannerHeightPercent = 0.2f + 100f* (currentHeight / totalHeight);

        return visibleBannerHeightPercent;
    }

    @Override
    public boolean isAdRunningOnForeground() {
        // This implementation always returns false.
        return false;
    }
}
