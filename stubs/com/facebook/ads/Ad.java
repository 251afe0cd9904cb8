/*
 * Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that no registry serves
 * here. No network: only the members this app calls, with an empty creative.
 */
package com.facebook.ads;

/** An ad of any kind, as its listener's callbacks name it. */
public interface Ad {
}
