// Stand-in for the AdMob SDK class of the same name: a full-screen ad that loads successfully on
// the main Looper and, when shown, opens and is closed again right after (no screen is drawn).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdListener adListener;

    private boolean loaded;
    private int loadCount;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Becomes loaded later on the main Looper, then tells the listener onAdLoaded.
     */
    public void loadAd(AdRequest adRequest) {
        loadCount++;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing unless loaded. Otherwise the ad is used up, onAdOpened is called now and
     * onAdClosed is posted to the main Looper.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showCount++;
        System.out.println("AdMob interstitial stand-in: shown");
        if (adListener != null) {
            adListener.onAdOpened();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }

    public int getLoadCount() {
        return loadCount;
    }

    public int getShowCount() {
        return showCount;
    }
}
