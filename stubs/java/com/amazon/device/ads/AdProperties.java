// Stand-in for Amazon Mobile Ads' AdProperties (com.amazon.device.ads): carries nothing.
package com.amazon.device.ads;

public class AdProperties {
}
