package com.selvavex.braingame.ads;

import com.badlogic.gdx.Gdx;
import com.selvavex.braingame.WordAndroidActivity;
import com.selvavex.braingame.manager.WordErrorManager;
import com.selvavex.braingame.model.entity.WordInterstitialUnit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the interstitial options (AdMob, Amazon...), preloads them from time to time and shows one
 * when the game reaches a point where an interstitial is allowed.
 */
public class WordInterstitialManagerAndroid {

    /** onUpdateTick comes every frame, so preload rounds are spaced by at least this long. */
    private static final long PRELOAD_INTERVAL_MS = 5000L;

    private final WordAndroidActivity baseActivity;

    /**
     * Options in the order they were added; among non-priority units the first ready one is shown.
     * Copy-on-write because units are added from one thread and iterated on the UI thread.
     */
    private final List<WordInterstitialUnit> interstitialOptions = new CopyOnWriteArrayList<WordInterstitialUnit>();

    /** Time of the last preload round. Starts at 0, so the first tick preloads at once. */
    private long lastPreloadMs;

    public WordInterstitialManagerAndroid(final WordAndroidActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void addInterstitialOption(WordInterstitialUnit unit) {
        if (unit != null) {
            interstitialOptions.add(unit);
        }
    }

    /**
     * Called from the libGDX render thread every frame. The preload itself is handed to the UI
     * thread, where the SDK calls must run.
     */
    public void onUpdateTick() {
        final long nowMs = System.currentTimeMillis();
        if (lastPreloadMs + PRELOAD_INTERVAL_MS > nowMs) {
            return;
        }
        lastPreloadMs = nowMs;

        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preloadAll();
            }
        });
    }

    private void preloadAll() {
        // One failing unit does not keep the others from preloading.
        for (WordInterstitialUnit unit : interstitialOptions) {
            try {
                unit.preloadIfNeeded();
            } catch (Exception ex) {
                WordErrorManager.logHandledException("INTERSTITIAL_PRELOAD_EXCEPT", ex);
            }
        }
    }

    /**
     * Runs on the UI thread. Shows a ready priority unit if there is one, otherwise the first ready
     * unit in the order added; does nothing when none is ready.
     */
    public void onPointThatCanShowInterstitial() {
        try {
            final WordInterstitialUnit unitToShow = findUnitToShow();
            if (unitToShow == null) {
                Gdx.app.log(this.getClass().getName(), "No interstitial ready to show");
                return;
            }
            unitToShow.showInterstitial();
        } catch (Exception ex) {
            WordErrorManager.logHandledException("INTERSTITIAL_SHOW_EXCEPT", ex);
        }
    }

    private WordInterstitialUnit findUnitToShow() {
        WordInterstitialUnit firstReady = null;
        for (WordInterstitialUnit unit : interstitialOptions) {
            if (unit.isReadyToShow()) {
                if (unit.isPriority()) {
                    return unit;
                }
                if (firstReady == null) {
                    firstReady = unit;
                }
            }
        }
        return firstReady;
    }
}
