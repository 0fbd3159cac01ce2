package com.zalbeza.nationtv.live.samplevideoplayer;

/**
 * Playback control for a player. The host registers a PlayerCallback to hear about state changes.
 */
public interface VideoPlayer {

	/**
	 * Set Video Path.
	 */
	void setVideoPath(String videoPath);

	void play();

	void pause();

	void stopPlayback();

	int getCurrentPosition();

	void seekTo(int ms);

	int getDuration();

	/**
	 * The callback interface to report player changes back to host.
	 *
	 */
	interface PlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onError();

		void onCompleted();
	}

	/**
	 * Add the callback to player to detect media changes
	 */
	void addPlayerCallback(PlayerCallback playerCallback);

}
