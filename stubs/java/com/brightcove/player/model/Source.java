// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.model;

/** A playable source of a video. The app only casts to it, so it has no members. */
public class Source {
}
