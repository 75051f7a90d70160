// Stand-in for the Amazon Mobile Ads SDK class of the same name: an empty banner view whose loads
// always succeed, telling the listener onAdLoaded later on the main thread. It records loads and
// destroy so tests can read them.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AdSize adSize;
    private AdListener listener;

    private int loadCount;
    private boolean destroyed;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    /**
     * Takes the banner's size in dp, as a loaded banner does, within what the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec));
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false once destroyed. Otherwise onAdLoaded is posted to the main Looper and true is
     * returned.
     */
    public boolean loadAd() {
        if (destroyed) {
            return false;
        }
        loadCount++;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
