// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.mediacontroller;

import com.brightcove.player.mediacontroller.buttons.ButtonController;

import java.util.HashMap;
import java.util.Map;

/** The controls of a media controller, by view id. */
public class MediaControlRegistry {

	private final Map<Integer, ButtonController> buttonControllers = new HashMap<Integer, ButtonController>();

	public ButtonController getButtonController(int id) {
		return buttonControllers.get(id);
	}

	public void register(ButtonController buttonController) {
		buttonControllers.put(buttonController.getId(), buttonController);
	}

	public void clear() {
		buttonControllers.clear();
	}
}
