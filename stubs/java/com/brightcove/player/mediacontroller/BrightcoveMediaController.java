// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.mediacontroller;

import com.brightcove.player.mediacontroller.buttons.PlayButtonController;
import com.brightcove.player.view.BrightcoveVideoView;

/** The controls over a BrightcoveVideoView. It starts with one control, the play button (id "play"). */
public class BrightcoveMediaController {

	private final BrightcoveVideoView videoView;
	private final MediaControlRegistry mediaControlRegistry = new MediaControlRegistry();

	public BrightcoveMediaController(BrightcoveVideoView videoView) {
		this.videoView = videoView;
		// The SDK's own id resource named "play", merged into the app's resources.
		int playId = videoView.getResources().getIdentifier("play", "id", videoView.getContext().getPackageName());
		mediaControlRegistry.register(new PlayButtonController(playId));
	}

	public MediaControlRegistry getMediaControlRegistry() {
		return mediaControlRegistry;
	}
}
