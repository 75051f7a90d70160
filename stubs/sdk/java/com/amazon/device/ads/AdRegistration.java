// Stand-in for the Amazon Mobile Ads SDK class of the same name: app-wide settings, which the
// stand-in has no use for.
package com.amazon.device.ads;

public final class AdRegistration {

    private AdRegistration() {
    }

    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void setAppKey(String key) {
    }
}
