// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

/** Looks videos up by id. With no video server, the answer is a Video that carries the id asked for. */
public class Catalog {

	public Catalog(EventEmitter eventEmitter, String account, String policy) {
	}

	/** Hands the video to listener.onVideo later, on the main thread. */
	public void findVideoByID(final String videoId, final VideoListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onVideo(new Video(videoId));
			}
		});
	}
}
