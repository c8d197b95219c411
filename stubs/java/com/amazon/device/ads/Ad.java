// Stand-in for Amazon Mobile Ads' Ad (com.amazon.device.ads), written from the project's calls.
package com.amazon.device.ads;

public interface Ad {
}
