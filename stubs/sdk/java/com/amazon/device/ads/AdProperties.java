// Stand-in for the Amazon Mobile Ads SDK class of the same name: details of a loaded ad (none are
// kept here).
package com.amazon.device.ads;

public class AdProperties {
}
