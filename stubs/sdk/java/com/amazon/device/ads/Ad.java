// Stand-in for the Amazon Mobile Ads SDK interface of the same name: any ad handed to a listener.
package com.amazon.device.ads;

public interface Ad {
}
