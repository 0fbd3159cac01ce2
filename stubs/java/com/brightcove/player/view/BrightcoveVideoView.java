// Stand-in for the Brightcove player SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and it renders and fetches nothing.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

/** Keeps the videos it is given and whether it is playing; it draws nothing. */
public class BrightcoveVideoView extends FrameLayout {

	private final EventEmitter eventEmitter = new EventEmitter();
	private final List<Video> videos = new ArrayList<Video>();
	private BrightcoveMediaController mediaController;
	private boolean playing;

	public BrightcoveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EventEmitter getEventEmitter() {
		return eventEmitter;
	}

	public void setMediaController(BrightcoveMediaController mediaController) {
		this.mediaController = mediaController;
	}

	public void add(Video video) {
		videos.add(video);
	}

	public List<Video> getList() {
		return videos;
	}

	public void clear() {
		playing = false;
		videos.clear();
	}

	/** Starts playing, if there is a video to play. */
	public void start() {
		playing = !videos.isEmpty();
	}

	public void pause() {
		playing = false;
	}

	public void stopPlayback() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}
}
