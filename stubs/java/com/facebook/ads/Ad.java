// Stand-in for Facebook Audience Network's Ad (com.facebook.ads), written from the project's calls.
package com.facebook.ads;

public interface Ad {
}
