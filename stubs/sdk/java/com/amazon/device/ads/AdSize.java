// Stand-in for the Amazon Mobile Ads SDK class of the same name: the banner size the game asks
// for, in dp.
package com.amazon.device.ads;

public final class AdSize {

    public static final AdSize SIZE_320x50 = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
