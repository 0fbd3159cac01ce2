/*
 * Shows one news or program item in detail and keeps a pager of other items and a pager of related
 * items beside it. A page of list items is fetched first; the detail for either the first list
 * item or a related id from the intent is then fetched, parsed and drawn by onSetupData and
 * setVODContent. Video plays in one of two ways. A detail with a Brightcove id goes to
 * BrightcoveVideoView, with Google IMA ads requested through its event emitter. Any other video
 * string plays through a MediaPlayer bound to a SurfaceView, and an item without video shows a
 * photo pager. Network answers arrive through listeners and are posted to the UI thread;
 * mRelatedId, mDetailEntry, mContents, mCurrentContent and mCurrentContentIndex are shared by
 * getContentDetail, setupOtherNews and the pager click handlers, which all rewrite them.
 * MediaPlayer setup needs the surface first, so surfaceCreated and startPlayingVideo meet through
 * hasActiveHolder.
 */
package com.zalbeza.nationtv.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.adapter.ContentListAdapter;
import com.zalbeza.nationtv.live.adapter.OtherNewsPagerAdapter;
import com.zalbeza.nationtv.live.adapter.PhotoPagerAdapter;
import com.zalbeza.nationtv.live.adapter.RelateContentPagerAdapter;
import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.custom.CustomFrameLayout;
import com.zalbeza.nationtv.live.custom.CustomSeekBar;
import com.zalbeza.nationtv.live.data.API;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.ContentDetailItem;
import com.zalbeza.nationtv.live.data.RelateContentItem;
import com.brightcove.ima.GoogleIMAComponent;
import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.mediacontroller.buttons.PlayButtonController;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the player surface's lifetime drives MediaPlayer setup, and
 * the list adapter's menu callbacks for rating, board and Twitter.
 */
public class ContentDetailActivity extends IMAActivity implements SurfaceHolder.Callback
		, ContentListAdapter.OnMenuClickListener {
	private final String TAG = "ContentDetailActivity";
	private ContentDetailActivity activity;
	PublisherAdView mAdView;
	/**
	 * Set in onDestroy. The list listener and onSetupData check it so that responses arriving
	 * after destruction change no views.
	 */
	private boolean destroyed = false;
	/**
	 * Last detail that parsed. It stays null until the first success, and a later JSON failure
	 * leaves the previous object in place.
	 */
	private ContentDetailItem mDetailEntry;
	/**
	 * Guard for startPlayingVideo. It is true from the start of a setup until onPrepared, a player
	 * error, a failed data source, or a missing surface clears it.
	 */
	private boolean mbIsPreparing = false;
	/**
	 * Star count picked in the rating popup, 1 to 5. It stays 0 until a star is tapped and is sent
	 * as the "ans" parameter.
	 */
	private int mRating = 0;
	private boolean pauseWhenReady = false;

	/**
	 * When set, the list is filtered by this id and mContentType. When null, getContentFromType
	 * uses the related-id path.
	 */
	private String mContentProgramNewsId;
	/**
	 * Static, so every instance of this activity shares one value. onCreate, getContentDetail and
	 * onRestoreInstanceState (when one was saved) all overwrite it.
	 */
	private static String mRelatedId;
	private int mContentType;
	private RelateContentItem mCurrentContent;

	// View
	private ViewPager mViewPhotos;
	/**
	 * Video string currently loaded. It is null for items without video, which makes
	 * startPlayingVideo return at once, and it is compared with each new detail so the same video
	 * is not reloaded.
	 */
	private String mCurrentVOD;
	private MediaPlayer mMediaPlayer;
	private PhotoPagerAdapter mAdapterPhoto;
	private View mButtonPlaySD;
	private View mButtonPlayHD;
	private View mButtonControlVideo;
	private TextView mTextPopupRatingTitle;
	View mViewVOD;
	private View mViewVideoLoading;
	private ImageView mImagePopupRatingThumb;

	/**
	 * Restored from saved state. Only whether it is above zero is used, to mark the play button as
	 * selected.
	 */
	private int mPosition = 0;
	private SurfaceHolder surfaceHolder;
	private SurfaceView playerSurfaceView;
	private View mFrameControlVideo;

	/**
	 * Items for the other-news pager. Page 1 replaces the list and later pages append to it; the
	 * item being shown is removed from it while it is current.
	 */
	private ArrayList<RelateContentItem> mContents = new ArrayList<RelateContentItem>( );
	/**
	 * Up to 5 related items for the related pager. When it is empty, setVODContent fetches a new
	 * set.
	 */
	private ArrayList<RelateContentItem> mRelateContents = new ArrayList<RelateContentItem>( );
	OtherNewsPagerAdapter mAdapterOther;
	RelateContentPagerAdapter mAdapterRelated;
	private String mRelatedKeyword;
	/**
	 * Index mCurrentContent was found at in mContents. The other-news click handler puts that item
	 * back at this index.
	 */
	private int mCurrentContentIndex;
	View mViewNavigation;
	ScrollView mScrollContentDetail;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	ViewPager mPagerRelated;
	ViewPager mPagerOtherNews;
	private View mViewRatingPopup;
	BrightcoveVideoView brightcoveVideoView;
	CustomSeekBar mSeekBar;
	private BrightcoveMediaController mediaController;
	private EventEmitter eventEmitter;
	private GoogleIMAComponent googleIMAComponent;
	/**
	 * Each URL here becomes one AdsRequest in the adsRequestForVideo handler.
	 */
	private String[] googleAds = {
			"https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT&impl=s&gdfp_req=1&env=vp&output=vast&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]"
	};
	private View mViewProgressLoadingList;
	/**
	 * Page the other-news pager is returned to after its adapter is rebuilt.
	 */
	int mOtherNewsPage = 0;
	/**
	 * 1-based page number passed to the list API. It rises by one each time the last other-news
	 * page is reached.
	 */
	int mCurrentPage = 1;
	/**
	 * Set when a list page comes back empty, which stops further paging.
	 */
	boolean mNoMoreContent = false;

	/**
	 * Tablets only: flips the clicked view's selected state and hides the swipe container, the
	 * other-news pager and the navigation bar while it is selected. On phones nothing happens
	 * here; onConfigurationChanged handles fullscreen instead.
	 */
	public void onClickToggleFullScreen( View view )
	{
		if( mbTablet )
		{
			View container = findViewById( R.id.container );
			View otherNews = findViewById( R.id.pager_other_news );
			View navigationBar = findViewById( R.id.view_navigation );

			view.setSelected( !view.isSelected() );
			if( view.isSelected() )
			{
				container.setVisibility( View.GONE );
				otherNews.setVisibility( View.GONE );
				navigationBar.setVisibility( View.GONE );
			} else
			{
				container.setVisibility( View.VISIBLE );
				otherNews.setVisibility( View.VISIBLE );
				navigationBar.setVisibility( View.VISIBLE );
			}
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_content_detail );
		activity = this;

		// Only a value above zero matters; see onRestoreInstanceState.
		if ( savedInstanceState != null )
			mPosition = savedInstanceState.getInt( "Position" );

		brightcoveVideoView = (BrightcoveVideoView) findViewById( R.id.brightcoveVideoView );
		mediaController = new BrightcoveMediaController( brightcoveVideoView );
		// Keeps only the play button. It takes that button's controller, clears the registry, then
		// registers the controller again.
		PlayButtonController playButtonController = (PlayButtonController) mediaController.getMediaControlRegistry().getButtonController(R.id.play);
		mediaController.getMediaControlRegistry().clear();
		mediaController.getMediaControlRegistry().register(playButtonController);
		brightcoveVideoView.setMediaController(mediaController);

		mViewVideoLoading = findViewById( R.id.view_video_loading );
		mViewNavigation = findViewById( R.id.view_navigation );
		// The seek bar is built now but gets a player only in onPrepared, through
		// setupMediaPlayer.
		mSeekBar = new CustomSeekBar( activity );
		mSeekBar.createSeekBar( activity );

		Intent intent = getIntent();
		Bundle parameter = intent.getExtras();
		if( parameter != null )
		{
			mContentProgramNewsId = parameter.getString( "content_id" );
			mContentType = parameter.getInt( "content_type" );
			// A notification can open this screen; its id stands in when no related id was passed.
			mRelatedId = parameter.getString( "related_id" );
			if( mRelatedId == null )
				mRelatedId = parameter.getString( "notification_id" );
			pauseWhenReady = parameter.getBoolean( "pause_when_ready" );
		}

		// Setup navigation
		findViewById( R.id.text_badge ).setVisibility( View.GONE );
		findViewById( R.id.image_menu ).setVisibility( View.GONE );
		findViewById( R.id.image_search ).setVisibility( View.GONE );
		findViewById( R.id.image_program_time ).setVisibility( View.GONE );

		playerSurfaceView = (SurfaceView) findViewById( R.id.player_surface );
		surfaceHolder = playerSurfaceView.getHolder();
		surfaceHolder.addCallback( this );
		// Touching the video surface shows the control frame; the frame's own touch listener hides
		// it again.
		playerSurfaceView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				mFrameControlVideo.setVisibility( View.VISIBLE );
				v.performClick();
				return true;
			}

		} );

		// onBlockTouch is not defined here; it is set on each overlay shown above the content.
		mViewVideoLoading.setOnTouchListener( onBlockTouch );

		mScrollContentDetail = (ScrollView) findViewById( R.id.view_scroll_content_detail );
		mViewProgressLoadingList = findViewById( R.id.view_progress_loading_list );
		mViewProgressLoadingList.setOnTouchListener( onBlockTouch );
		mViewPhotos = (ViewPager) findViewById( R.id.view_pager_photos );
		mImagePopupRatingThumb = (ImageView) findViewById( R.id.image_popup_rating_content_thumbnail );
		mTextPopupRatingTitle = (TextView) findViewById( R.id.text_popup_rating_content_title );

		findViewById( R.id.image_close_popup_rating ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				mViewRatingPopup.setVisibility( View.GONE );
			}

		} );

		mViewRatingPopup = findViewById( R.id.view_rating_content );
		mViewRatingPopup.setVisibility( View.GONE );
		mViewRatingPopup.setOnTouchListener( onBlockTouch );

		mViewVOD = findViewById( R.id.frameVideoOnDemand );
		mFrameControlVideo = findViewById( R.id.frame_control_video );
		mFrameControlVideo.setVisibility( View.GONE );
		mFrameControlVideo.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				mFrameControlVideo.setVisibility( View.GONE );
				v.performClick();
				return true;
			}

		} );

		mButtonPlaySD = mFrameControlVideo.findViewById( R.id.button_sd_player );
		mButtonPlaySD.setVisibility( View.GONE );
		mButtonPlayHD = mFrameControlVideo.findViewById( R.id.button_hd_player );
		mButtonPlayHD.setVisibility( View.GONE );
		mButtonControlVideo = mFrameControlVideo.findViewById( R.id.button_control_player );
		// Stays disabled until onPrepared enables it, so a tap cannot reach a null mMediaPlayer
		// before the first prepare.
		mButtonControlVideo.setEnabled( false );
		mButtonControlVideo.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// Selected means playing. A tap pauses and lets the screen sleep; otherwise it
				// starts playback, keeps the screen on and, on phones, frees orientation so
				// landscape fullscreen can happen. Either way the state flips and the controls
				// fade out.
				if( v.isSelected() )
				{
					mMediaPlayer.pause();
					getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
				} else
				{
					mFrameControlVideo.setBackgroundColor( Color.TRANSPARENT );
					mViewPhotos.setVisibility( View.GONE );
					mMediaPlayer.start();
					getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

					if( !mbTablet )
						setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
				}

				v.setSelected( !v.isSelected() );
				onStartFadeDelay();
			}

		} );

		ImageView buttonShare = (ImageView) findViewById( R.id.button_navigation_share );
		buttonShare.setVisibility( View.VISIBLE );
		buttonShare.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				showSharePicker();
			}

		} );

		mPagerOtherNews = (ViewPager) findViewById( R.id.pager_other_news );
		mPagerOtherNews.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected( int position )
			{
				mOtherNewsPage = position;
				// Loads the next page when the last page of the adapter is selected and the
				// previous answer was not empty. For example, with a count of 3, selecting
				// position 2 requests page mCurrentPage + 1.
				if ( mAdapterOther.getCount() == position + 1 && !mNoMoreContent ) {
					mCurrentPage++;
					getContentFromType();
				}
			}

			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
			{

			}

			@Override
			public void onPageScrollStateChanged( int state )
			{

			}
		} );

		mViewProgressLoadingList.setVisibility( View.VISIBLE );

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById( R.id.container );
		mSwipeRefreshLayout.setColorSchemeResources( R.color.blue, R.color.green, R.color.orange, R.color.purple );
		mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh reloads only the detail for mRelatedId.
				if( mRelatedId != null )
					getContentDetail( mRelatedId );
			}

		} );

		// Tablets stay in landscape. Phones start in portrait and are freed when a video starts.
		if( mbTablet )
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		else
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

		// Starts the first list or detail load.
		getContentFromType();
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		super.onSaveInstanceState( savedInstanceState );
		// State is saved only while the play button is selected (playing). The player is also
		// paused here.
		if( mButtonControlVideo.isSelected() )
		{
			if( mMediaPlayer != null )
				savedInstanceState.putInt( "Position", mMediaPlayer.getCurrentPosition() );
			if( mRelatedId != null )
				savedInstanceState.putString( "related_id", mRelatedId );
			if( mMediaPlayer != null )
				mMediaPlayer.pause();
		}
	}

	@Override
	public void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		// getInt gives 0 when nothing was saved. getString with a default keeps the current
		// mRelatedId when no id was saved.
		mPosition = savedInstanceState.getInt( "Position" );
		mRelatedId = savedInstanceState.getString( "related_id", mRelatedId );
		if( mPosition > 0 )
			mButtonControlVideo.setSelected( true );
		// Returns at once when no video is loaded yet or a player is already preparing.
		startPlayingVideo();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if( mMediaPlayer != null )
			mMediaPlayer.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Resumes only if playback was running when the activity paused.
		if( mMediaPlayer != null && mButtonControlVideo.isSelected() )
		{
			mViewPhotos.setVisibility( View.GONE );
			mFrameControlVideo.setBackgroundColor( Color.TRANSPARENT );
			mMediaPlayer.start();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Set first so late network callbacks see it and skip view updates.
		destroyed = true;

		if( mMediaPlayer != null )
			mMediaPlayer.release();

		if( brightcoveVideoView != null )
		{
			brightcoveVideoView.pause();
			brightcoveVideoView.stopPlayback();
			brightcoveVideoView.clear();
			brightcoveVideoView = null;
		}

		if( mAdView != null )
			mAdView.destroy();

		// Drops the list listener reference the activity holds.
		onContentListener = null;
	}

	/**
	 * Asks for 9 items per page in "desc" order. With a content id the list is filtered by type.
	 * Otherwise the detail for mRelatedId loads and the list uses type NEWS and an empty id.
	 */
	public void getContentFromType()
	{
		if( mContentProgramNewsId != null )
			new API().getContentList( this, mContentType, mContentProgramNewsId, "desc"
					, mCurrentPage, 9, onContentListener );
		else if( mRelatedId != null ) {
			// Detail and list load at the same time here. Because mRelatedId is set, the list
			// listener does not pick item 0 as the current item.
			getContentDetail( mRelatedId );
			new API().getContentList( this, API.NEWS, "", "desc", mCurrentPage, 9, onContentListener );
		}
	}

	/**
	 * Handles each page of list items returned by getContentList.
	 */
	private API.OnContentListListener onContentListener =
		new API.OnContentListListener() {
			@Override
			public void onReceivedContentList( final ArrayList<RelateContentItem> values )
			{
				if( !destroyed )
				{
					// An empty page marks the end of paging.
					mNoMoreContent = values.size() == 0;

					// Page 1 replaces the list. Later pages append to it on the UI thread, which
					// the other-news pager reads it on.
					if ( mCurrentPage == 1 )
						mContents = values;
					else
						runOnUiThread( new Runnable() {
							@Override
							public void run()
							{
								mContents.addAll( values );
							}
						} );

					// Only a list-driven open, with no related id yet, takes item 0 as current.
					// Once any detail loads, mRelatedId is set, so later pages never reselect an
					// item.
					if( mContents.size() > 0 && mRelatedId == null )
					{
						mCurrentContent = mContents.get( 0 );
						mCurrentContentIndex = mContents.indexOf( mCurrentContent );
						getContentDetail( mCurrentContent.getId() );
					}

					setProgressView( mViewProgressLoadingList, View.GONE );
					// On page 1 the current item is removed from the other-news list.
					setupOtherNews( mCurrentPage == 1 );

				}
			}
	};

	@Override
	public void onBackPressed()
	{
		// Back closes the rating popup first and leaves the screen only when the popup is hidden.
		if( mViewRatingPopup.getVisibility() == View.VISIBLE )
			mViewRatingPopup.setVisibility( View.GONE );
		else
			super.onBackPressed();
	}

	/**
	 * Same start steps as the play button's play branch. It expects mMediaPlayer to exist.
	 */
	public void closeVideoAds()
	{
		mFrameControlVideo.setBackgroundColor( Color.TRANSPARENT );
		mViewPhotos.setVisibility( View.GONE );
		mMediaPlayer.start();
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		// Only stores the new intent; the extras are read in onCreate.
		setIntent( intent );
	}

	/**
	 * Fetches and parses the detail for id, moves mRelatedId to the parsed item's id, and renders
	 * it through onSetupData. Related items are refreshed by keyword only when a detail had
	 * already been loaded before this call.
	 */
	private void getContentDetail( String id )
	{
		String url = new API().getContentDetailAPI( id );

		HttpConnection connection = new HttpConnection();
		connection.setOnConnectionListener( new HttpConnection.OnConnectionListener() {
			public void onReceiveResponse( HttpConnection connection )
			{
				try
				{
					// The ContentDetailItem constructor throws JSONException on a malformed
					// response.
					mDetailEntry = new ContentDetailItem( connection.getResponse() );
				} catch ( JSONException e )
				{
					e.printStackTrace( );
				} finally {
					// The check below compares against the old id. mRelatedId follows whatever
					// detail loaded last, and is set before the related lookups start, since their
					// answers skip the item it names. On a JSON failure mDetailEntry keeps the
					// object from the previous call; with none yet, it is handled as an error.
					if( mDetailEntry == null )
					{
						// Reuses the error path to stop the spinners when no detail exists.
						onConnectionError( 0, null );
						return;
					}
					String oldId = mRelatedId;
					mRelatedId = mDetailEntry.getId( );

					onSetupData();

					if( oldId != null ) {
						String newKeyword = mDetailEntry.getKeywords( );
						// An empty keyword keeps the previous one, while null or any other string
						// replaces it. For example, "" after "sports" still searches "sports", and
						// null after "sports" searches with null.
						if ( ( newKeyword == null || !newKeyword.equals( "" ) ) )
							mRelatedKeyword = newKeyword;
						getRelateContents( mRelatedKeyword );
					}
				}
			}

			public void onConnectionError( int resultCode, String reason )
			{
				// Nothing to show; the loading views stop as after a shown detail.
				runOnUiThread( new Runnable( ) {
					@Override
					public void run( )
					{
						mViewProgressLoadingList.setVisibility( View.GONE );
						mSwipeRefreshLayout.setRefreshing( false );
					}
				} );
			}
		} );

		connection.get( url );
	}

	/**
	 * Emits a setCuePoint event carrying one cue point placed BEFORE the video, with type "ad" and
	 * an empty property map.
	 */
	private void setupCuePoints( Source source )
	{
		String cp1Type = "ad";
		Map<String, Object> cpData = new HashMap<String, Object>();
		Map<String, Object> details = new HashMap<String, Object>();
		CuePoint cue = new CuePoint(CuePoint.PositionType.BEFORE, cp1Type, cpData);
		details.put("cue_point", cue);
		eventEmitter.emit("setCuePoint", details);
	}


	/**
	 * Registers ad listeners on eventEmitter and then creates the GoogleIMAComponent. eventEmitter
	 * must already be set, which onSetupData does just before calling this.
	 */
	private void setupGoogleIMA()
	{
		eventEmitter.on("didSetSource", new EventListener()
		{
			@Override
			public void processEvent( Event event )
			{
				Source source = (Source)event.properties.get("source");
				setupCuePoints(source);
			}
		});

		final ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

		// The adStarted, didFailToPlayAd, adError and adCompleted events are only logged.
		eventEmitter.on("adStarted", new EventListener() {
			@Override
			public void processEvent(Event event) {
				Log.e(TAG, event.getType());
			}
		});

		eventEmitter.on("didFailToPlayAd", new EventListener() {
			@Override
			public void processEvent(Event event) {
				Log.e(TAG, event.getType());
			}
		});

		eventEmitter.on("adError", new EventListener() {
			@Override
			public void processEvent(Event event) {
				Log.e(TAG, event.getType());
			}
		});

		eventEmitter.on("adCompleted", new EventListener() {
			@Override
			public void processEvent(Event event) {
				Log.e(TAG, event.getType());
			}
		});

		eventEmitter.on("adsRequestForVideo", new EventListener() {
			@Override
			public void processEvent(Event event) {
				// Create the ad display container
				AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
				// googleIMAComponent is read when the event fires; by then the end of
				// setupGoogleIMA has assigned it.
				adDisplayContainer.setPlayer(googleIMAComponent.getVideoAdPlayer());
				adDisplayContainer.setAdContainer(brightcoveVideoView);

				// Set up the ad display container for companion ads
				ArrayList<CompanionAdSlot> companionSlots = new ArrayList<CompanionAdSlot>();
				CompanionAdSlot companionSlot = sdkFactory.createCompanionAdSlot();
				// The cast requires the VOD frame to be a ViewGroup. The companion slot takes the
				// frame's size at the moment the event fires.
				companionSlot.setContainer((ViewGroup) mViewVOD);
				companionSlot.setSize(mViewVOD.getWidth(), mViewVOD.getHeight());
				companionSlots.add(companionSlot);
				adDisplayContainer.setCompanionSlots(companionSlots);

				// Builds one AdsRequest per entry in googleAds, all sharing the same display
				// container.
				ArrayList<AdsRequest> requests = new ArrayList<AdsRequest>(googleAds.length);
				for (String adURL : googleAds) {
					AdsRequest request = sdkFactory.createAdsRequest();
					request.setAdTagUrl(adURL);
					request.setAdDisplayContainer(adDisplayContainer);
					requests.add(request);
				}
				event.properties.put("adsRequests", requests);
				// Hands the request list back to the emitter so the ad plugin can continue.
				eventEmitter.respond(event);
			}
		});

		googleIMAComponent = new GoogleIMAComponent( brightcoveVideoView, eventEmitter );
	}

	public void onSetupData()
	{
		// Responses that arrive after onDestroy only stop the Brightcove view, if it is not yet
		// released, and change nothing else.
		if( destroyed )
		{
			if( brightcoveVideoView != null )
			{
				brightcoveVideoView.pause();
				brightcoveVideoView.stopPlayback();
			}

			return;
		}

		// Callers are network listeners, so all view work is posted to the UI thread.
		runOnUiThread( new Runnable( ) {
			@Override
			public void run( )
			{
				playerSurfaceView.setVisibility( View.GONE );
				brightcoveVideoView.setVisibility( View.GONE );
				brightcoveVideoView.pause();

				String photoThumb = mDetailEntry.getVideoThumb( );
				// An empty string, a null, or the literal "null" as the video thumb falls back to
				// the first photo when any photos exist.
				if( ( photoThumb == null || photoThumb.equals( "" ) || photoThumb.equals( "null" ) ) && mDetailEntry.getPhotos( ).size( ) > 0 )
					photoThumb = mDetailEntry.getPhotos( ).get( 0 );

				String title = mDetailEntry.getTitle( );
				mTextPopupRatingTitle.setText( title );

				ImageDownloader downloader = new ImageDownloader( activity );
				downloader.download( photoThumb, mImagePopupRatingThumb );

				String newVideo = mDetailEntry.getVideo( );

				// A different video scrolls the page back to the top.
				if( newVideo != null && !newVideo.equals( mCurrentVOD ) )
					mScrollContentDetail.smoothScrollTo( 0, 0 );

				// Without video, the photo pager shows the item, any MediaPlayer is stopped and
				// released, and mCurrentVOD is cleared so startPlayingVideo does nothing.
				if ( newVideo == null || newVideo.equals( "null" ) )
				{
					try {
						String thumb = mDetailEntry.getPhotos( ).get( 0 );
					} catch ( IndexOutOfBoundsException | NullPointerException e ) {

					}

					mAdapterPhoto = new PhotoPagerAdapter( mDetailEntry.getPhotos( ) );
					mViewPhotos.setVisibility( View.VISIBLE );
					mViewPhotos.setAdapter( mAdapterPhoto );
					mFrameControlVideo.setBackgroundColor( Color.BLACK );
					if ( mMediaPlayer != null ) {
						try {
							mMediaPlayer.stop( );
							mMediaPlayer.release( );
							mMediaPlayer = null;
						} catch ( IllegalStateException e ) {
						}
					}
					mCurrentVOD = null;
				} else {
					mDetailEntry.getVideoThumb( );
					mViewProgressLoadingList.setVisibility( View.GONE );
					mViewPhotos.setVisibility( View.GONE );

					// If the video is the same as the one loaded, playback is left alone and only
					// the text below is refreshed.
					if( !newVideo.equals( mCurrentVOD ) )
					{
						mCurrentVOD = newVideo;
						mButtonControlVideo.setSelected( false );
						mFrameControlVideo.setBackgroundColor( Color.BLACK );
						mSeekBar.clearProgress();

						if( !mbTablet )
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

						// Brightcove
						if( mDetailEntry.getVideoBcId( ) != null && !mDetailEntry.getVideoBcId( ).equals( "null" ) )
						{
							Log.e( "LOG", "brightcoveVideoView" );
							mViewVideoLoading.setVisibility( View.VISIBLE );
							brightcoveVideoView.setVisibility( View.VISIBLE );

							// The emitter, the IMA setup and the catalog are each created once and
							// reused for later items.
							if( eventEmitter == null )
								eventEmitter = brightcoveVideoView.getEventEmitter( );

							if( googleIMAComponent == null )
								setupGoogleIMA( );

							if( catalog == null )
								catalog = new Catalog( eventEmitter, getString( R.string.brightcove_account ), getString( R.string.brightcove_policy ) );
							// The video is fetched by id; videoListener adds and starts it when it
							// arrives.
							catalog.findVideoByID( mDetailEntry.getVideoBcId( ), videoListener );

							if( !mbTablet )
								setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
						} else {
							// If the surface already exists, playback starts now. Otherwise
							// surfaceCreated starts it.
							playerSurfaceView.setVisibility( View.VISIBLE );

							if( hasActiveHolder )
								startPlayingVideo( );
						}
					}
				}

				// Text, stars, thumbnail and related items are refreshed for both photo and video
				// items.
				setVODContent( mDetailEntry );

				mViewProgressLoadingList.setVisibility( View.GONE );
				mSwipeRefreshLayout.setRefreshing( false );
			}
		} );
	}

	/**
	 * Created on the first Brightcove item, using the account and policy strings from resources.
	 */
	private Catalog catalog;

	VideoListener videoListener = new VideoListener() {
		@Override
		public void onVideo( Video video )
		{
			// Replaces whatever the view held with this single video and starts it. The null check
			// covers answers that arrive after onDestroy.
			mViewVideoLoading.setVisibility( View.GONE );
			if( brightcoveVideoView != null )
			{
				brightcoveVideoView.clear();
				brightcoveVideoView.add(video);
				brightcoveVideoView.start();
			}
		}

		@Override
		public void onError( String errorMessage )
		{
			super.onError( errorMessage );
			mViewVideoLoading.setVisibility( View.GONE );
			Log.e( "LOG", "brightcoveVideoView onError: " + errorMessage );
		}
	};

	/**
	 * Phones only. Landscape sets the fullscreen window flags, hides the navigation and tells a
	 * CustomFrameLayout VOD frame to go fullscreen; portrait reverses each step.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		if( !mbTablet )
		{
			if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
				getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );

				mViewNavigation.setVisibility( View.GONE );
				if ( mViewVOD instanceof CustomFrameLayout )
					((CustomFrameLayout)mViewVOD).setFullscreen( true );
			} else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				getWindow().addFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
				getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

				mViewNavigation.setVisibility( View.VISIBLE );
				if ( mViewVOD instanceof CustomFrameLayout )
					((CustomFrameLayout)mViewVOD).setFullscreen( false );
			}

			mViewVOD.invalidate( );
		}
	}

	@Override
	public void surfaceCreated( SurfaceHolder holder )
	{
		// Marks the surface as usable under the activity's lock and wakes any thread waiting on
		// it.
		synchronized ( this )
		{
			this.hasActiveHolder = true;
			this.notifyAll();
		}

		// Playback starts from a posted task, so it runs after this callback has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				startPlayingVideo();
			}});
	}

	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
	{
	}

	@Override
	public void surfaceDestroyed( SurfaceHolder holder )
	{
		synchronized ( this )
		{
			// Later startPlayingVideo calls stop before createMediaPlayer until a new surface is
			// created.
			hasActiveHolder = false;
			synchronized ( this )
			{
				this.notifyAll();
			}
		}
	}

	/**
	 * True between surfaceCreated and surfaceDestroyed.
	 */
	private boolean hasActiveHolder;

	/**
	 * Releases any previous player, shows the loading view, and builds a new MediaPlayer on the UI
	 * thread. It binds the player through createMediaPlayer only when a surface exists.
	 */
	public void startPlayingVideo()
	{
		// mbIsPreparing is cleared in onPrepared, or when the player fails or cannot be set up.
		// While a player is preparing, further calls do nothing.
		if ( mCurrentVOD == null || mbIsPreparing ) return;

		playerSurfaceView.setVisibility( View.VISIBLE );

		mbIsPreparing = true;

		// Stopping and releasing first leaves at most one player alive.
		if ( mMediaPlayer != null ) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				mFrameControlVideo.setBackgroundColor( Color.BLACK );
			}
		} );

		runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				mViewVideoLoading.setVisibility( View.VISIBLE );
				// Clearing the selection here lets onPrepared's toggle end in the selected
				// (playing) state.
				mButtonControlVideo.setSelected( false );
				mMediaPlayer = new MediaPlayer();

				synchronized ( this )
				{
					// Playback cannot be set up until surfaceCreated has set hasActiveHolder;
					// without a surface, surfaceCreated starts playback later.
					// createMediaPlayer binds the player to surfaceHolder.
					if ( !hasActiveHolder )
					{
						mbIsPreparing = false;
						return;
					}
					createMediaPlayer();
				}
			}
		});
	}

	/**
	 * Expects a fresh mMediaPlayer and a non-null mCurrentVOD. It wires the listeners, then
	 * prepares asynchronously; onPrepared starts playback.
	 */
	public void createMediaPlayer()
	{
		mMediaPlayer.setDisplay( surfaceHolder );
		mMediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
		mMediaPlayer.setOnErrorListener( new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError( MediaPlayer mp, int what, int extra )
			{
				// The player is no longer preparing or loading, so startPlayingVideo can run again.
				mbIsPreparing = false;
				mViewVideoLoading.setVisibility( View.GONE );
				// Restart playback on these player errors
				if ( (what == 261 && extra == -1003) || (what == -38 && extra == 0) )
					startPlayingVideo();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		} );
		mMediaPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion( MediaPlayer mp )
			{
				runOnUiThread( new Runnable() {
					@Override
					public void run()
					{
						// At the end of playback the button shows paused and the screen may sleep
						// again.
						mButtonControlVideo.setSelected( false );
						getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
					}
				} );
			}
		} );
		mMediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared( MediaPlayer mp )
			{
				runOnUiThread( new Runnable() {
					@Override
					public void run()
					{
						mFrameControlVideo.setVisibility( View.VISIBLE );
						mViewVideoLoading.setVisibility( View.GONE );
						mButtonControlVideo.setEnabled( true );

						mbIsPreparing = false;

						mSeekBar.setupMediaPlayer( mMediaPlayer );

						mFrameControlVideo.setBackgroundColor( Color.TRANSPARENT );
						mViewPhotos.setVisibility( View.GONE );
						mMediaPlayer.start();
						getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

						if( !mbTablet )
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
						// The button was cleared in startPlayingVideo, so this toggle leaves it
						// selected, matching a playing video.
						mButtonControlVideo.setSelected( !mButtonControlVideo.isSelected() );
						onStartFadeDelay();
					}
				} );

			}
		} );
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Returning false leaves every info event unhandled.
				return false;
			}
		});
		try
		{
			// A bad or unreadable source clears the guard and hides the loading view, so a later
			// call can try again.
			mMediaPlayer.setDataSource( mCurrentVOD );
			mMediaPlayer.prepareAsync();
		}
		catch ( IllegalArgumentException | SecurityException | IllegalStateException | IOException e )
		{
			mbIsPreparing = false;
			mViewVideoLoading.setVisibility( View.GONE );
		}
	}

	@Override
	public void onClickContent( RelateContentItem entry )
	{

	}

	/**
	 * Guests get a dialog. Other users see the rating popup with all five stars cleared, and its
	 * touch handling switches from onBlockTouch to gestureListener.
	 */
	@Override
	public void onClickRating()
	{
		if( AccountInformation.getInstance().isGuest() )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( mCoreActivity );
			builder.setTitle(R.string.sorry_th);
			builder.setMessage(R.string.guest_login_deny_th);
			builder.setPositiveButton( R.string.ok, null );
			AlertDialog dialog = builder.create();
			dialog.show();
		} else
		{
			mViewRatingPopup.setVisibility( View.VISIBLE );
			mViewRatingPopup.setOnTouchListener( gestureListener );
			findViewById( R.id.button_rating_1 ).setSelected( false );
			findViewById( R.id.button_rating_2 ).setSelected( false );
			findViewById( R.id.button_rating_3 ).setSelected( false );
			findViewById( R.id.button_rating_4 ).setSelected( false );
			findViewById( R.id.button_rating_5 ).setSelected( false );
		}

	}

	/**
	 * Guests get a dialog. Other users open the board for the current mRelatedId.
	 */
	@Override
	public void onClickBoard()
	{
		if( AccountInformation.getInstance().isGuest() )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( mCoreActivity );
			builder.setTitle(R.string.sorry_th);
			builder.setMessage(R.string.guest_login_deny_th);
			builder.setPositiveButton( R.string.ok, null );
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			Intent intent = new Intent( getApplicationContext(), NationBoardActivity.class );
			intent.putExtra( "content_id", mRelatedId );
			startActivity( intent );
		}
	}

	@Override
	public void onClickTwitter()
	{
		// Shares the web link, or the first photo when there is no link.
		String image = mDetailEntry.getWebLink();
		if( image == null )
			image = mDetailEntry.getPhotos().get( 0 );
		updateStatus( mDetailEntry.getTitle(), image );
	}

	/**
	 * Star n selects stars 1 through n and sets mRating to n. For example, button 3 selects stars
	 * 1, 2 and 3, giving mRating 3. Any other id leaves all stars cleared and mRating unchanged.
	 */
	public void onClickRating( View v )
	{
		findViewById( R.id.button_rating_1 ).setSelected( false );
		findViewById( R.id.button_rating_2 ).setSelected( false );
		findViewById( R.id.button_rating_3 ).setSelected( false );
		findViewById( R.id.button_rating_4 ).setSelected( false );
		findViewById( R.id.button_rating_5 ).setSelected( false );

		switch( v.getId() )
		{
			case R.id.button_rating_1:
			{
				findViewById( R.id.button_rating_1 ).setSelected( true );
				mRating = 1;
				break;
			}
			case R.id.button_rating_2:
			{
				findViewById( R.id.button_rating_1 ).setSelected( true );
				findViewById( R.id.button_rating_2 ).setSelected( true );
				mRating = 2;
				break;
			}
			case R.id.button_rating_3:
			{
				findViewById( R.id.button_rating_1 ).setSelected( true );
				findViewById( R.id.button_rating_2 ).setSelected( true );
				findViewById( R.id.button_rating_3 ).setSelected( true );
				mRating = 3;
				break;
			}
			case R.id.button_rating_4:
			{
				findViewById( R.id.button_rating_1 ).setSelected( true );
				findViewById( R.id.button_rating_2 ).setSelected( true );
				findViewById( R.id.button_rating_3 ).setSelected( true );
				findViewById( R.id.button_rating_4 ).setSelected( true );
				mRating = 4;
				break;
			}
			case R.id.button_rating_5:
			{
				findViewById( R.id.button_rating_1 ).setSelected( true );
				findViewById( R.id.button_rating_2 ).setSelected( true );
				findViewById( R.id.button_rating_3 ).setSelected( true );
				findViewById( R.id.button_rating_4 ).setSelected( true );
				findViewById( R.id.button_rating_5 ).setSelected( true );
				mRating = 5;
				break;
			}
		}
	}

	/**
	 * Posts the rating form for the current item with an empty facebook_id. The loading view shows
	 * until the answer or an error arrives.
	 */
	public void onClickConfirmRating( View v )
	{
		final String url = new API().getRating();
		setProgressView(mViewProgressLoadingList, View.VISIBLE);

		HttpConnection connection = new HttpConnection();
		connection.addParameter("q_id", mRelatedId );
		connection.addParameter("q_type", "rate" );
		connection.addParameter("email", AccountInformation.getInstance().getEmail() );
		connection.addParameter("ans", "" + mRating );
		connection.addParameter("facebook_id", "" );
		connection.addParameter("facebook_name", AccountInformation.getInstance().getName() );
		connection.addParameter("relate_type", "news" );

		connection.setOnConnectionListener( new HttpConnection.OnConnectionListener()
		{
			@Override
			public void onReceiveResponse( final HttpConnection connection )
			{
				runOnUiThread( new Runnable() {
					@Override
					public void run()
					{
						String title = "ขออภัย";
						String message = "";
						boolean success = false;

						try
						{
							JSONObject object = new JSONObject(connection.getResponse());
							String status = object.getString("status");
							if (status != null)
							{
								// A "repeat" status shows the server's own title and detail. Any
								// other status counts as success and shows fixed text.
								if (status.equals("repeat"))
								{
									title = object.getString("title");
									message = object.getString("detail");
								}
								else
								{
									title = "ทำรายการเรียบร้อย";
									message = "ขอบคุณค่ะ";
									success = true;
								}
							}
						}
						catch (JSONException e)
						{
							// A malformed response keeps the default title and shows a retry
							// message.
							message = "กรุณาลองใหม่อีกครั้ง";
						}

						showDialogRating( success, title, message );
					}
				} );

				setProgressView(mViewProgressLoadingList, View.GONE);
			}

			@Override
			public void onConnectionError( int resultCode, String reason )
			{
				setProgressView(mViewProgressLoadingList, View.GONE);
			}
		} );

		connection.post( url );
	}

	/**
	 * Shows the outcome of a rating. After a success, OK closes the popup and reloads the detail
	 * so the new rating appears.
	 */
	public void showDialogRating( final boolean success, String title, String message )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( title );
		builder.setMessage( message );
		builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				if( success )
				{
					mViewRatingPopup.setVisibility( View.GONE );
					getContentDetail( mRelatedId );
				}
			}
		} );
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Waits 2000 ms, fades the controls over 1000 ms, then hides them, so they go away about 3
	 * seconds after a start or a tap.
	 */
	public void onStartFadeDelay()
	{
		AlphaAnimation anim = new AlphaAnimation( 1.0f, 0.0f );
		anim.setDuration( 1000 );
		anim.setStartOffset( 2000 );
		anim.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationStart( Animation animation )
			{
			}

			@Override
			public void onAnimationRepeat( Animation animation )
			{
			}

			@Override
			public void onAnimationEnd( Animation animation )
			{
				mFrameControlVideo.setVisibility( View.GONE );
			}
		} );

		mFrameControlVideo.startAnimation( anim );
	}

	/**
	 * Index 0 of R.array.socials asks for confirmation and then calls onClickTwitter, and index 1
	 * shows its own confirmation. Every choice gets a cancel button.
	 */
	public void showSharePicker()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.please_choose ).setItems( R.array.socials, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which )
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( activity );

				switch( which )
				{
					case 0:
					{
						builder.setMessage( "ต้องการแบ่งปันไปยังทวิตเตอร์หรือไม่" );
						builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								onClickTwitter();
							}
						} );
						break;
					}

					case 1:
					{
						builder.setMessage( "ต้องการแบ่งปันไปยังเฟซบุ๊กหรือไม่" );
						builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
							}
						} );
						break;
					}
				}
				builder.setNegativeButton( R.string.cancel, null );
				builder.create().show();
			}
		} );
		builder.create().show();
	}

	public void setVODContent( final ContentDetailItem entry )
	{
		final ImageView imageThumb = (ImageView) findViewById( R.id.image_content_thumbnail );
		final TextView title = (TextView) findViewById( R.id.text_content_title );
		final TextView date = (TextView) findViewById( R.id.text_content_date );
		final TextView views = (TextView) findViewById( R.id.text_content_views );
		final TextView description = (TextView) findViewById( R.id.text_content_description );
		mPagerRelated = (ViewPager) findViewById( R.id.pager_relate_content );
		final ImageView[] stars = {(ImageView) findViewById( R.id.image_rating_1 )
				, (ImageView) findViewById( R.id.image_rating_2 )
				, (ImageView) findViewById( R.id.image_rating_3 )
				, (ImageView) findViewById( R.id.image_rating_4 )
				, (ImageView) findViewById( R.id.image_rating_5 )};
		final ImageView buttonRelateRight = (ImageView) findViewById( R.id.button_relate_right );
		final ImageView buttonBoard = (ImageView) findViewById( R.id.button_board );
		final ImageView buttonRating = (ImageView) findViewById( R.id.button_rating );

		mAdView = (PublisherAdView) findViewById( R.id.adView );
		// All filling below runs only when the layout has an ad view; without one, nothing is set.
		if( mAdView != null ) {
			final PublisherAdRequest adRequest = new PublisherAdRequest.Builder( ).build( );
			mAdView.loadAd( adRequest );

			title.setText( entry.getTitle( ) );
			date.setText( entry.getPublishDate( ) );
			views.setText( entry.getViews( ) + " Views" );
			description.setText( Html.fromHtml( entry.getDetail( ) ) );

			String thumbImageURL = entry.getVideoThumb( );
			if( ( thumbImageURL == null || thumbImageURL.equals( "null" ) || thumbImageURL.equals( "" ) ) && entry.getPhotos( ).size( ) > 0 )
				thumbImageURL = entry.getPhotos( ).get( 0 );
			new ImageDownloader( this ).download( thumbImageURL, imageThumb );

			// The first time, with the related list empty, related items are fetched by keyword.
			// Otherwise the related pager moves one step and wraps; for example, with a count of 5
			// and current at 4, it goes to 0.
			if( mRelateContents.isEmpty( ) )
				getRelateContents( entry.getKeywords( ) );
			else {
				int count = mRelateContents.size( );
				int current = mPagerRelated.getCurrentItem( );
				if ( current < count - 1 )
					mPagerRelated.setCurrentItem( current + 1 );
				else
					mPagerRelated.setCurrentItem( 0 );
			}

			buttonRelateRight.setOnClickListener( new View.OnClickListener( ) {
				@Override
				public void onClick( View v )
				{
					int count = mRelateContents.size( );
					int current = mPagerRelated.getCurrentItem( );
					// Moves one step right and wraps. For example, with a count of 3 and current
					// at 2, it goes to 0; with a count of 0 it stays at 0.
					if ( ++current >= count )
						current = 0;

					mPagerRelated.setCurrentItem( current );
				}
			} );


			double rate = entry.getRating( );
			// Star i lights when i is below the rating. For example, a rating of 2.5 lights stars
			// 0, 1 and 2.
			for( int i = 0; i < stars.length; i++ )
				stars[i].setSelected( i < rate );

			buttonBoard.setOnClickListener( new View.OnClickListener( ) {
				@Override
				public void onClick( View v )
				{
					onClickBoard( );
				}
			} );

			buttonRating.setOnClickListener( new View.OnClickListener( ) {
				@Override
				public void onClick( View v )
				{
					onClickRating( );
				}

			} );
		}
	}

	// Setup pager Other view with dynamic contents
	private void setupOtherNews( final boolean removeCurrentIndex )
	{
		// The adapter is rebuilt on the UI thread on every call, and the pager goes back to
		// mOtherNewsPage.
		runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				// On the first page the current item is taken out so it is not listed again under
				// other news; opened by related id, no item of the list is current yet. When the
				// list is empty the removal throws IndexOutOfBoundsException, which is ignored.
				if ( removeCurrentIndex && mCurrentContent != null ) {
					try {
						mContents.remove( mCurrentContentIndex );
					} catch (IndexOutOfBoundsException e) { }
				}
				if ( mPagerOtherNews != null ) {
					mAdapterOther = new OtherNewsPagerAdapter( activity
							, mContents, new RelateContentPagerAdapter.OnClickRelateContentListener() {
						@Override
						public void onClickContent( RelateContentItem entry )
						{
							// Puts the previously shown item, if it came from the list, back at
							// the index it was removed from, then takes the tapped item as
							// current. For example, with X removed from [X,A,B,C] to give [A,B,C],
							// tapping B restores [X,A,B,C], B is found at index 2, and
							// setupOtherNews(true) removes it to leave [X,A,C].
							if ( mCurrentContent != null )
								mContents.add( mCurrentContentIndex, mCurrentContent );
							mCurrentContent = entry;
							mCurrentContentIndex = mContents.indexOf( mCurrentContent );
							// Clears the related list and sets an empty adapter so old items
							// vanish. The empty list also makes setVODContent fetch a fresh set.
							mRelateContents.clear();
							mAdapterRelated = new RelateContentPagerAdapter( activity
									, new ArrayList<RelateContentItem>()
									, null );
							mPagerRelated.setAdapter( mAdapterRelated );
							mScrollContentDetail.scrollTo( 0, 0 );
							mViewProgressLoadingList.setVisibility( View.VISIBLE );

							setupOtherNews( true );
							// Uses the item id, falling back to the video id when the id is null.
							getContentDetail( entry.getId( ) == null ? entry.getVideoId( ) : entry
									.getId( ) );
						}
					} );
					mPagerOtherNews.setAdapter( mAdapterOther );
					mPagerOtherNews.setCurrentItem( mOtherNewsPage );
				}
			}
		});
	}

	/**
	 * Records the keyword so getContentDetail can reuse it, then asks for API.RELATE_LIMIT items.
	 */
	public void getRelateContents( String keywords )
	{
		mRelatedKeyword = keywords;

		new API().getRelateContentAPI( this, keywords, API.RELATE_LIMIT, new API.OnContentListListener() {

			@Override
			public void onReceivedContentList( final ArrayList<RelateContentItem> values )
			{
				runOnUiThread( new Runnable() {
					@Override
					public void run()
					{
						// Keeps at most 5 items, skipping any whose video id or id equals
						// mRelatedId. Each answer replaces the list, here on the UI thread that the
						// pager reads it on: one detail load may ask twice (getContentDetail's
						// listener and setVODContent), and a reload asks again for a filled list.
						mRelateContents.clear( );
						for( int i = 0; i < values.size(); i++ )
						{
							RelateContentItem entry = values.get( i );
							if( ( entry.getVideoId() == null || !( entry.getVideoId().equals( mRelatedId ) ) ) && ( entry.getId() == null || !( entry.getId().equals( mRelatedId ) ) ) )
							{
								if( mRelateContents.size() < 5 )
									mRelateContents.add( entry );
							}
						}

						// Tapping a related item empties the related pager, shows the loading view
						// and loads that item's detail by its video id.
						mAdapterRelated = new RelateContentPagerAdapter( activity
								, mRelateContents, new RelateContentPagerAdapter.OnClickRelateContentListener() {
							@Override
							public void onClickContent( RelateContentItem entry )
							{
								mRelateContents.clear();
								mAdapterRelated = new RelateContentPagerAdapter( activity
										, new ArrayList<RelateContentItem>()
										, null );
								mPagerRelated.setAdapter( mAdapterRelated );
								mScrollContentDetail.scrollTo( 0, 0 );
								mViewProgressLoadingList.setVisibility( View.VISIBLE );
								getContentDetail( entry.getVideoId( ) );
							}
						} );
						mPagerRelated.setAdapter( mAdapterRelated );
					}
				} );
			}
		} );
	}
}
