// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.model;

import java.util.Map;

public class CuePoint {

	public enum PositionType {
		BEFORE
	}

	private final PositionType positionType;
	private final String type;
	private final Map<String, Object> properties;

	public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
		this.positionType = positionType;
		this.type = type;
		this.properties = properties;
	}
}
