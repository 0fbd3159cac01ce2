// Stand-in for the Google IMA SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and there is never an ad to give.
package com.google.ads.interactivemedia.v3.api.player;

/** The player an ad would be played in. Nothing is called on it, as no ad is ever played. */
public interface VideoAdPlayer {
}
