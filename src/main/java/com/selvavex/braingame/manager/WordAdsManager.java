/*
 * Decides when ads are shown and hands the display itself to the platform ads runtime. Every
 * display path first asks isAdsRemoved, which caches the purchase flag read from the database.
 * That flag is reread on first use and for two minutes after a remove-ads action. tickUpdates does
 * nothing until initializeAds has run for a user who still has ads, and after that it refreshes
 * banners at most every 45 seconds. Interstitials are rate-limited by a configurable gap that is
 * longer for new players.
 */
package com.selvavex.braingame.manager;

import com.selvavex.braingame.WordGame;
import com.selvavex.braingame.manager.runtime.WordAdsRuntime;
import com.selvavex.braingame.util.WordConfigDebug;

public class WordAdsManager {

    private final WordGame wordGame;
    private long lastShownInterstitialMs;
    private long lastRefreshBannersMs;
    private boolean lastAdsRemovedCached;
    private boolean hasReadAdsRemovedFromDatabaseAtLeastOnce;

    private boolean isAdsInitialized;

    public WordAdsManager(WordGame gameInstance) {
        this.wordGame = gameInstance;
        this.lastAdsRemovedCached = false;
        this.hasReadAdsRemovedFromDatabaseAtLeastOnce = false;
        this.isAdsInitialized = false;
    }

    public boolean isAdsRemoved() {

        boolean useCache = true;
        // Within 120000 ms of the last remove-ads press the cache is bypassed, so a purchase that
        // completes a little later is still picked up.
        if (wordGame.lastPressedRemoveAdsMs + (2 * 60 * 1000) > System.currentTimeMillis()) {
            useCache = false;
        }

        // The first call always reads the database, since the initial false is only a default.
        if (!this.hasReadAdsRemovedFromDatabaseAtLeastOnce) {
            useCache = false;
        }

        if (useCache) {
            return lastAdsRemovedCached;
        }

        //UPDATE CACHE
        lastAdsRemovedCached = wordGame.databaseManager.readIsAdsRemovedFromDatabase();
        hasReadAdsRemovedFromDatabaseAtLeastOnce = true;

        return lastAdsRemovedCached;
    }

    public void initializeAds() {
        if (isAdsRemoved()) {
            return;
        }

        // Set before the runtime call; this flag is what lets tickUpdates start driving the
        // runtime.
        this.isAdsInitialized = true;
        getAdsRuntime().initializeAds();
        // Banners start hidden after initialization; showBanner has to be called to display one.
        hideBanner();
    }

    private WordAdsRuntime getAdsRuntime() {
        return wordGame.runtimeManager.getAdsRuntime();
    }

    public void showInterstitialIfApplicable() {
        if (isAdsRemoved()) return;

        long timeNeededMsToShowInterstitial = WordConfigDebug.getTimeBetweenInterstitialsMs();
        // New players get a longer gap: with a 60000 ms setting and fewer than 5 finished matches
        // the gap becomes 84000 ms, and the compound assignment truncates the float back to long.
        if (wordGame.prefsManager.getNumberOfMatchesFinished() < 5) {
            timeNeededMsToShowInterstitial *= 1.4f;
        }
        // lastShownInterstitialMs starts at 0, so the first eligible call passes this check and
        // shows at once.
        if (lastShownInterstitialMs + timeNeededMsToShowInterstitial > System.currentTimeMillis()) {
            return;
        }

        lastShownInterstitialMs = System.currentTimeMillis();

        getAdsRuntime().showInterstitialNow();
    }

    public void requestBannerUpdate() {
        if (isAdsRemoved()) return;

        getAdsRuntime().refreshBanners();
    }

    public void showBanner() {

        if (isAdsRemoved()) return;

        getAdsRuntime().showBanner();
    }

    public void hideBanner() {
        // Not gated by isAdsRemoved, so banners can still be hidden after ads have been removed.
        getAdsRuntime().hideBanner();
    }

    public void tickUpdates() {
        if (!isAdsInitialized) return;

        getAdsRuntime().onUpdateTick();
        refreshBannersIfNeeded();
    }

    private void refreshBannersIfNeeded() {

        // Banners are refreshed at most once per 45 s; the timestamp advances even when ads are
        // removed and requestBannerUpdate then does nothing.
        long timeNeededMsToRefreshBanners = 45 * 1000;
        if (lastRefreshBannersMs + timeNeededMsToRefreshBanners > System.currentTimeMillis()) {
            return;
        }

        this.lastRefreshBannersMs = System.currentTimeMillis();
        requestBannerUpdate();
    }

    public void onIapPurchaseChanged() {

        // Records the press time so isAdsRemoved rereads the database for the next two minutes
        // instead of trusting the cached flag.
        wordGame.lastPressedRemoveAdsMs = System.currentTimeMillis();
        if (isAdsRemoved()) {
            hideBanner();
        }
    }

    public float getVisibleBannerHeightPercent() {
        if (isAdsRemoved()) return 0f;

        float visibleBannerHeightPct = getAdsRuntime().getVisibleBannerHeightPercent();
        // A reported height of 2% or less is replaced by 10%, so a reported 0 yields 10; with ads
        // removed the method returns 0 before asking the runtime.
        if (visibleBannerHeightPct <= 2f) {
            visibleBannerHeightPct = 10f;
        }
        return visibleBannerHeightPct;
    }

}
