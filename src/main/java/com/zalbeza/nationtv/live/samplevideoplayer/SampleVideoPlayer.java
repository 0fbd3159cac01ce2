package com.zalbeza.nationtv.live.samplevideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * A VideoView that reports to its PlayerCallbacks: onPlay when playback starts, onPause when it is
 * paused, onResume when a paused video plays again, onCompleted at the end and onError on a player
 * error.
 */
public class SampleVideoPlayer extends VideoView implements VideoPlayer {

	private enum PlaybackState {
		STOPPED, PAUSED, PLAYING
	}

	private PlaybackState mPlaybackState = PlaybackState.STOPPED;
	private final List<PlayerCallback> mPlayerCallbacks = new ArrayList<PlayerCallback>( 1 );

	public SampleVideoPlayer( Context context, AttributeSet attrs )
	{
		super( context, attrs );

		super.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer mp )
			{
				mPlaybackState = PlaybackState.STOPPED;
				for( PlayerCallback callback : mPlayerCallbacks )
					callback.onCompleted();
			}
		} );

		super.setOnErrorListener( new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError( MediaPlayer mp, int what, int extra )
			{
				mPlaybackState = PlaybackState.STOPPED;
				for( PlayerCallback callback : mPlayerCallbacks )
					callback.onError();
				// Handled here, so VideoView shows no error dialog and reports no completion.
				return true;
			}
		} );
	}

	@Override
	public void play()
	{
		start();
	}

	@Override
	public void start()
	{
		super.start();
		PlaybackState oldState = mPlaybackState;
		mPlaybackState = PlaybackState.PLAYING;
		if( oldState == PlaybackState.STOPPED )
		{
			for( PlayerCallback callback : mPlayerCallbacks )
				callback.onPlay();
		} else if( oldState == PlaybackState.PAUSED )
		{
			for( PlayerCallback callback : mPlayerCallbacks )
				callback.onResume();
		}
	}

	@Override
	public void pause()
	{
		super.pause();
		// Only a playing video is paused; pausing a stopped one reports nothing.
		if( mPlaybackState == PlaybackState.PLAYING )
		{
			mPlaybackState = PlaybackState.PAUSED;
			for( PlayerCallback callback : mPlayerCallbacks )
				callback.onPause();
		}
	}

	@Override
	public void addPlayerCallback( PlayerCallback playerCallback )
	{
		mPlayerCallbacks.add( playerCallback );
	}
}
