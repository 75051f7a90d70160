// Stand-in for the AdMob SDK class of the same name: an ad request built through its Builder;
// it carries nothing the stand-in ad views use.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
