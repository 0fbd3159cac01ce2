// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.event;

import java.util.Map;

public class Event {

	private final String type;
	public Map<String, Object> properties;

	public Event(String type, Map<String, Object> properties) {
		this.type = type;
		this.properties = properties;
	}

	public String getType() {
		return type;
	}
}
