// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.event;

public interface EventListener {
	void processEvent(Event event);
}
