package com.zalbeza.nationtv.live.videoplayerapp;

import android.content.Context;
import android.view.ViewGroup;

import com.zalbeza.nationtv.live.samplevideoplayer.VideoPlayer;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Asks the ad SDK for the ad at adTagUrl, shown in adUiContainer. The answer goes to the two
 * listeners given by the host: the error listener when there is no ad, the loaded listener when
 * there is one. It also pauses and resumes the ad's video player with the host.
 */
public class VideoPlayerController {

	private final VideoPlayer mVideoPlayer;
	private final ViewGroup mAdUiContainer;
	private final String mAdTagUrl;
	private final ImaSdkFactory mSdkFactory;
	private final AdsLoader mAdsLoader;

	// Whether the player is playing, as its callbacks report it.
	private boolean mbPlaying = false;
	// Whether pause() stopped a playing video, so resume() should play it again.
	private boolean mbPausedByController = false;

	public VideoPlayerController( Context context, VideoPlayer videoPlayer, ViewGroup adUiContainer
			, String adTagUrl, AdErrorEvent.AdErrorListener adErrorListener
			, AdsLoader.AdsLoadedListener adsLoadedListener )
	{
		mVideoPlayer = videoPlayer;
		mAdUiContainer = adUiContainer;
		mAdTagUrl = adTagUrl;

		mSdkFactory = ImaSdkFactory.getInstance();
		mAdsLoader = mSdkFactory.createAdsLoader( context );
		mAdsLoader.addAdErrorListener( adErrorListener );
		mAdsLoader.addAdsLoadedListener( adsLoadedListener );

		mVideoPlayer.addPlayerCallback( new VideoPlayer.PlayerCallback() {
			@Override
			public void onPlay()
			{
				mbPlaying = true;
			}

			@Override
			public void onResume()
			{
				mbPlaying = true;
			}

			@Override
			public void onPause()
			{
				mbPlaying = false;
			}

			@Override
			public void onCompleted()
			{
				mbPlaying = false;
			}

			@Override
			public void onError()
			{
				mbPlaying = false;
			}
		} );
	}

	/** Requests the ad. */
	public void play()
	{
		AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
		adDisplayContainer.setAdContainer( mAdUiContainer );

		AdsRequest request = mSdkFactory.createAdsRequest();
		request.setAdTagUrl( mAdTagUrl );
		request.setAdDisplayContainer( adDisplayContainer );

		mAdsLoader.requestAds( request );
	}

	/** Pauses the player if it is playing. */
	public void pause()
	{
		if( mbPlaying )
		{
			mVideoPlayer.pause();
			mbPausedByController = true;
		}
	}

	/** Plays again what pause() paused; does nothing otherwise. */
	public void resume()
	{
		if( mbPausedByController )
		{
			mbPausedByController = false;
			mVideoPlayer.play();
		}
	}
}
