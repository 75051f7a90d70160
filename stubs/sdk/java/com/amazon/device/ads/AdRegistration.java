// Stand-in for the Amazon Mobile Ads SDK class of the same name: app-wide settings, only kept in
// static fields that tests can read.
package com.amazon.device.ads;

public final class AdRegistration {

    public static volatile boolean loggingEnabled;
    public static volatile boolean testingEnabled;
    public static volatile String appKey;

    private AdRegistration() {
    }

    public static void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    public static void enableTesting(boolean enable) {
        testingEnabled = enable;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
