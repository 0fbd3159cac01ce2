// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Joins the ad SDK to a BrightcoveVideoView. There is no ad to give, so it never asks for one. */
public class GoogleIMAComponent {

	private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
	};

	public GoogleIMAComponent(BrightcoveVideoView videoView, EventEmitter eventEmitter) {
	}

	public VideoAdPlayer getVideoAdPlayer() {
		return videoAdPlayer;
	}
}
