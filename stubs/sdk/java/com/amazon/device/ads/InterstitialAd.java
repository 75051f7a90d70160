// Stand-in for the Amazon Mobile Ads SDK class of the same name: a full-screen ad that loads
// successfully on the main Looper and, when shown, is dismissed again right after (no screen is
// drawn).
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdListener listener;

    private boolean loading;
    private boolean ready;
    private int loadCount;
    private int showCount;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false while a load is pending or an ad is ready. Otherwise the ad becomes ready later
     * on the main Looper, the listener is told onAdLoaded, and true is returned.
     */
    public boolean loadAd() {
        if (loading || ready) {
            return false;
        }
        loading = true;
        loadCount++;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                ready = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns false unless ready. Otherwise the ad is used up, onAdDismissed is posted to the main
     * Looper and true is returned.
     */
    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        showCount++;
        System.out.println("Amazon interstitial stand-in: shown");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public int getShowCount() {
        return showCount;
    }
}
