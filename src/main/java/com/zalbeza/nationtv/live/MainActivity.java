/*
 * Runs the main live-TV screen. A pre-roll ad plays first through VideoPlayerController, which
 * uses the Interactive Media Ads SDK. The screen then switches to a SurfaceView, where a
 * MediaPlayer plays a live stream URL fetched through Retrofit. Playback runs
 * startPlayLiveChannel, then prepareLiveStreaming, then startPlayingLiveVideo, then onPrepared,
 * and mLiveItem carries the lookup result from the network callback to the UI thread. Around the
 * player the screen wires an EPG pager drawer, a news/program/options drawer, and search,
 * notification, quiz, rating and share panels, most gated on guest status or on mProgramDetail
 * having loaded. HttpConnection and API replies are moved onto the UI thread with runOnUiThread
 * before any view changes. isPlayAds is saved across recreation, so an ad that has already ended
 * is not shown again after rotation.
 */
package com.zalbeza.nationtv.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbeza.nationtv.live.adapter.EPGPagerAdapter;
import com.zalbeza.nationtv.live.adapter.NewsProgramAdapter;
import com.zalbeza.nationtv.live.adapter.NotificationAdapter;
import com.zalbeza.nationtv.live.adapter.QuizChoiceAdapter;
import com.zalbeza.nationtv.live.adapter.RelatedNewsAdapter;
import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.zalbeza.nationtv.live.connection.ImageDownloader;
import com.zalbeza.nationtv.live.core.CoreActivity;
import com.zalbeza.nationtv.live.custom.RatioFrameLayout;
import com.zalbeza.nationtv.live.data.API;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.AutoLoginItem;
import com.zalbeza.nationtv.live.data.EPGItem;
import com.zalbeza.nationtv.live.data.HttpManager;
import com.zalbeza.nationtv.live.data.LiveItem;
import com.zalbeza.nationtv.live.data.NewsProgramItem;
import com.zalbeza.nationtv.live.data.NotificationItem;
import com.zalbeza.nationtv.live.data.ProgramDetailItem;
import com.zalbeza.nationtv.live.data.QuestionaireResultItem;
import com.zalbeza.nationtv.live.data.RelateContentItem;
import com.zalbeza.nationtv.live.data.StreamDao;
import com.zalbeza.nationtv.live.samplevideoplayer.SampleVideoPlayer;
import com.zalbeza.nationtv.live.samplevideoplayer.VideoPlayer;
import com.zalbeza.nationtv.live.videoplayerapp.VideoPlayerController;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as the SurfaceHolder callback and as every MediaPlayer listener it
 * sets, so surface creation and player events all come back into the methods below.
 */
public class MainActivity extends CoreActivity
        implements SurfaceHolder.Callback
        , MediaPlayer.OnPreparedListener
        , MediaPlayer.OnCompletionListener
        , MediaPlayer.OnBufferingUpdateListener
        , MediaPlayer.OnInfoListener
        , MediaPlayer.OnErrorListener {
    private static final String NOTIFICATION_IDS = "notification_ids";
    private final String TAG = "MainActivity";
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * A new player is created for every stream lookup, and the old one is stopped and released
     * first. onPause and onDestroy also release it and set it to null, which is why every user
     * checks it for null.
     */
    private MediaPlayer mMediaPlayer;

    private RatioFrameLayout mFrameLive;
    /**
     * The play/pause and SD/HD overlay over the video starts GONE, and checkFadeController shows
     * and fades it on each touch.
     */
    private View mFrameControlVideo;
    private View mButtonControlVideo;
    /**
     * SD and HD are kept mutually exclusive by their click listeners. onPrepared selects SD when
     * neither is selected, which covers the first automatic start.
     */
    private View mButtonPlaySD;
    private View mButtonPlayHD;

    private View mViewAdditionalButtons;
    private DrawerLayout mDrawerLayout;
    /**
     * Holds one of mButtonNews, mButtonPrograms or mButtonOptions. It chooses which category list
     * updateListAdapter loads and how a list item click is handled. It stays null until the first
     * performClick in setupLeftDrawer.
     */
    private View mTopMenuSelected;

    private NewsProgramAdapter mAdapterNewsProgram;
    private ListView mListNewsProgram;

    private View mButtonNews;
    private View mButtonPrograms;
    private View mButtonOptions;

    private ImageView mButtonSettings;

    private ImageView mImageProfileAvatar;
    private TextView mTextAccountName;
    private TextView mTextAccountEmail;


    private ListView mListRelatedNews;
    private RelatedNewsAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mViewRelatedNews;
    private TextView mTextNotFound;

    private TextView mTextLiveTitle;
    private TextView mTextAnnouncer;
    private TextView mTextLiveDescription;
    private ImageView mImageLiveThumb;
    private LinearLayout mLayoutRatingStars;

    private EPGPagerAdapter mEPGAdapter;
    private ViewPager mEPGPager;

    /**
     * Stays null until getLiveProgramInformation parses a program detail. The chat, board, quiz
     * and rating buttons do nothing for a member while it is null.
     */
    private ProgramDetailItem mProgramDetail;

    private View mViewSearchPanel;
    /**
     * The last submitted search term. getContentRelatedNews reads it, so pull-to-refresh repeats
     * the same search.
     */
    private String mWord = "";

    private View mLiveProgressBar;

    /**
     * The scroll listener of the related news list sets isLoading only while hasMoreNews is true
     * and the last row is on screen.
     */
    private boolean isLoading;
    private boolean hasMoreNews;

    private TextView mTextBadge;

    private View mViewRatingPopup;
    private ImageView mImagePopupRatingThumb;
    private TextView mTextPopupRatingTitle;
    /**
     * Set to 1..5 by onClickRating and sent as the answer by onClickConfirmRating. If no star was
     * tapped, 0 is sent.
     */
    private int mRating = 0;

    private View mButtonCloseNotification;
    private View mViewNotifications;
    private ListView mListNotification;
    private NotificationAdapter mAdapterNotification;

    /**
     * Filled by onQuestionaire before the questionnaire view is made visible. The send button
     * reads its id and type from here.
     */
    private QuestionaireResultItem mQuiz;
    private QuizChoiceAdapter mAdapterQuiz;
    private ListView mListChoice;
    /**
     * Captured by onRating when the popup opens, so the confirmed rating is posted for the program
     * that was shown, even if mProgramDetail is replaced later.
     */
    private String mLiveContentId;
    private View mViewQuestionaire;

    private ImageView mButtonSearch;
    private View mViewShareButtons;

    /**
     * Plays the pre-roll ad in mVideoPlayer inside mAdUIContainer. Every end of the ad, error,
     * skip or completion, goes to startPlayer.
     */
    private VideoPlayerController mVideoPlayerController;
    private ViewGroup mAdUIContainer;
    private SampleVideoPlayer mVideoPlayer;

    // Whether the pre-roll ad still has to play. Saved between orientation changes.
    private boolean isPlayAds = true;
    /**
     * The banner ad view. It is present only if the inflated layout contains it, so every use
     * checks for null.
     */
    private PublisherAdView mAdView;
    private View mViewNavigation;
    /**
     * Written in the Retrofit callbacks and read on the UI thread by startPlayingLiveVideo. Its
     * status is "OK" or "ERROR".
     */
    private LiveItem mLiveItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restored before initAdsIma runs, because initAdsIma reads isPlayAds to decide whether to
        // play the ad or show the live surface at once.
        if (savedInstanceState != null) {
            isPlayAds = savedInstanceState.getBoolean("isPlayAds");
        }
        mSurfaceView = (SurfaceView) findViewById(R.id.player_surface);
        // Must come after mSurfaceView is found: when no ad is to be played, initAdsIma makes the
        // surface visible straight away.
        initAdsIma();
        mViewNavigation = findViewById(R.id.view_navigation);
        mFrameLive = (RatioFrameLayout) findViewById(R.id.ratioFrameLayout);

        mSurfaceHolder = mSurfaceView.getHolder();
        // Registering the callback is what starts playback: surfaceCreated posts
        // startPlayLiveChannel once the surface exists.
        mSurfaceHolder.addCallback(this);
        // Returning true consumes the touch. performClick is called so accessibility click
        // handling still fires, and each touch shows the controls again through
        // checkFadeController.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                checkFadeController();
                v.performClick();
                return true;
            }
        });

        mFrameControlVideo = findViewById(R.id.frame_control_video);
        mButtonControlVideo = mFrameControlVideo.findViewById(R.id.button_control_player);
        mFrameControlVideo.setVisibility(View.GONE);
        // Touches on the overlay itself are consumed too, so a tap between its buttons restarts
        // the fade instead of reaching the video.
        mFrameControlVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                checkFadeController();
                return true;
            }
        });

        mButtonPlaySD = mFrameControlVideo.findViewById(R.id.button_sd_player);
        // Switching quality starts a new stream lookup, and startPlayingLiveVideo releases the
        // current player before the new stream is prepared.
        mButtonPlaySD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonPlaySD.setSelected(true);
                mButtonPlayHD.setSelected(false);
                startPlayLiveChannel(API.LIVE_MEDIUM);
            }
        });
        mButtonPlayHD = mFrameControlVideo.findViewById(R.id.button_hd_player);
        mButtonPlayHD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonPlaySD.setSelected(false);
                mButtonPlayHD.setSelected(true);
                startPlayLiveChannel(API.LIVE_HIGH);
            }
        });

        // The selected state means playing. With no player, for example before the first stream is
        // prepared, the tap does nothing.
        mButtonControlVideo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        mButtonControlVideo.setSelected(false);
                    } else {
                        mMediaPlayer.start();
                        mButtonControlVideo.setSelected(true);
                    }
                }
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only the open event is handled. Opening the EPG drawer scrolls it to today.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void
            onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override public void
            onDrawerOpened(View drawerView) {
                // The pager itself is the right drawer view, because setupRightDrawer finds it
                // under the same id.
                if (drawerView.equals(findViewById(R.id.view_right_drawer))) {
                    // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so dow - 1 is a
                    // 0..6 page index with Sunday as page 0. For example, a Wednesday gives 4,
                    // which selects page 3.
                    int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    // Setup Scroll
                    mEPGPager.setCurrentItem(dow - 1);
                    mEPGAdapter.setFocusCurrentTime(dow - 1);
                }
            }
            @Override
            public void onDrawerClosed(View drawerView) {
            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // The program-time icon opens the EPG drawer, and the menu icon opens the category drawer.
        findViewById(R.id.image_program_time).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        findViewById(R.id.image_menu).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Filled in onResume from the "unread" preference.
        mTextBadge = (TextView) findViewById(R.id.text_badge);

        // The order of these calls matters. setupNotificationView creates mAdapterNotification,
        // which onResume uses. setupRightDrawer creates mEPGAdapter before the EPG-ready callback
        // can use it. setupLeftDrawer runs last and clicks the News tab, which fills the drawer
        // list.
        setupAdditionalView();
        setupQuestionareView();
        setupNotificationView();

        setupSearchNews();
        setupLiveLayout();
        setupRightDrawer();
        setupLeftDrawer();
    }

    /**
     * Builds the ad controller and its listeners. If an ad is still due it starts it; otherwise it
     * hides the ad views. Every ad outcome ends in startPlayer.
     */
    private void initAdsIma() {
        mLiveProgressBar = findViewById(R.id.view_progress_live);
        mVideoPlayer = (SampleVideoPlayer) findViewById(R.id.sampleVideoPlayer);
        mAdUIContainer = (ViewGroup) findViewById(R.id.videoPlayerWithAdPlayback);
        // The container may be absent from a layout, so it is hidden only when found. It becomes
        // visible once onPlay reports that the ad has started.
        if (mAdUIContainer != null) {
            mAdUIContainer.setVisibility(View.INVISIBLE);
        }
        // The ad tag comes from the ad_live_url string resource. The two listeners send load
        // errors and skipped or finished ads straight to startPlayer.
        mVideoPlayerController = new VideoPlayerController(
                this,
                mVideoPlayer,
                mAdUIContainer,
                getString(R.string.ad_live_url),
                new AdErrorEvent.AdErrorListener() {
                    // A failed ad load does not block the live stream: it goes directly to the
                    // live surface.
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        startPlayer();
                    }
                },
                new AdsLoader.AdsLoadedListener() {
                    @Override
                    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                        adsManagerLoadedEvent.getAdsManager().addAdEventListener(
                                new AdEvent.AdEventListener() {
                                    @Override
                                    public void onAdEvent(AdEvent adEvent) {
                                        // Only SKIPPED and ALL_ADS_COMPLETED end the ad. Every
                                        // other event type is ignored.
                                        switch (adEvent.getType()) {
                                            case SKIPPED:
                                                startPlayer();
                                                break;
                                            case ALL_ADS_COMPLETED:
                                                startPlayer();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                });

        // onPlay replaces the loading bar with the ad container. onCompleted and onError both hand
        // over to the live surface, just as the controller-level listeners do.
        mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                mLiveProgressBar.setVisibility(View.GONE);
                mAdUIContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                startPlayer();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
                mAdUIContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                startPlayer();
            }
        });

        // When isPlayAds is true, the ad plays while the loading bar is shown. When it is false,
        // for example after a rotation that happened after the ad ended, the ad views are hidden
        // and the live surface is shown at once.
        if (isPlayAds) {
            mVideoPlayerController.play();
            mLiveProgressBar.setVisibility(View.VISIBLE);
        } else {
            if (mVideoPlayer != null) {
                mVideoPlayer.setVisibility(View.GONE);
            }
            mAdUIContainer.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing isPlayAds here means onSaveInstanceState stores false, so a recreated activity
     * skips the ad. Live playback itself starts from surfaceCreated, not from this method.
     */
    private void startPlayer() {
        isPlayAds = false;
        mVideoPlayer.setVisibility(View.GONE);
        mAdUIContainer.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent replaces the stored intent, so onResume reads notification_id from the newest
        // launch rather than the first one.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void
    setupSearchNews() {
        // The results panel and the "not found" text start hidden. onSearch shows the panel, and
        // an empty result shows the text.
        mViewRelatedNews = findViewById(R.id.view_related_news);
        mViewRelatedNews.setVisibility(View.GONE);
        mTextNotFound = (TextView) findViewById(R.id.text_not_found);
        mTextNotFound.setVisibility(View.GONE);

        mViewRelatedNews.findViewById(R.id.image_close_popup_related).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewRelatedNews.setVisibility(View.GONE);
            }
        });

        mAdapter = new RelatedNewsAdapter();
        mListRelatedNews = (ListView) findViewById(R.id.list_related_news);
        mListRelatedNews.setAdapter(mAdapter);
        mListRelatedNews.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 10 with 5 visible rows gives 15. With 15 rows in
                // total the last row is on screen, so the condition holds.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen == totalItemCount) && !isLoading && hasMoreNews) {
                    isLoading = true;
                }
            }
        });
        // Opens the detail screen for the tapped result. The result's video id is passed under the
        // related_id key.
        mListRelatedNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ContentDetailActivity.class);
                String contentId = mAdapter.getItem(position).getVideoId();
                intent.putExtra("related_id", contentId);
                startActivity(intent);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_list);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh repeats the search for the current mWord. The spinner is stopped when
                // the reply arrives.
                getContentRelatedNews();
            }
        });
    }

    /**
     * Fetches up to API.SEARCH_LIMIT items for mWord. The reply is applied on the UI thread. An
     * empty list still replaces the adapter contents, clearing earlier results, and also shows the
     * "not found" text. Only onSearch hides that text again.
     */
    private void getContentRelatedNews() {
        new API().getRelateContentAPI(this, mWord, API.SEARCH_LIMIT, new API.OnContentListListener() {
            @Override
            public void onReceivedContentList(final ArrayList<RelateContentItem> values) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (values.size() == 0) {
                            mTextNotFound.setVisibility(View.VISIBLE);
                        }
                        mAdapter.setContents(values);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void
    setupRightDrawer() {
        // The pager adapter uses the support fragment manager, so the day pages are fragments.
        mEPGPager = (ViewPager) findViewById(R.id.view_right_drawer);
        mEPGAdapter = new EPGPagerAdapter(getSupportFragmentManager());
        mEPGPager.setAdapter(mEPGAdapter);
    }

    private void
    setupLiveLayout() {
        // These views are filled later by getLiveProgramInformation.
        mTextLiveTitle = (TextView) findViewById(R.id.text_channel_title);
        mTextAnnouncer = (TextView) findViewById(R.id.text_channel_announcer);
        mTextLiveDescription = (TextView) findViewById(R.id.text_channel_description);
        mImageLiveThumb = (ImageView) findViewById(R.id.image_channel_thumbnail);
        mLayoutRatingStars = (LinearLayout) findViewById(R.id.layout_live_rating_stars);

        // The share buttons stay hidden until a program detail has loaded, which is when
        // getLiveProgramInformation shows them.
        mViewShareButtons = findViewById(R.id.view_panel_share_buttons);
        if (mViewShareButtons != null) {
            mViewShareButtons.setVisibility(View.GONE);
        }

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        if (mAdView != null) {
            // A default request with no targeting is used for the banner, and it is loaded only
            // when the layout contains the view.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // Runs after the views above are found, because the program detail reply writes into them.
        getLiveInformation();
    }

    private void
    setupAdditionalView() {
        // The extra-buttons panel (chat, board, quiz, rating, feed, share) starts hidden. Touching
        // its background hides it and shows the video controls instead.
        mViewAdditionalButtons = findViewById(R.id.view_additional_buttons);
        mViewAdditionalButtons.setVisibility(View.GONE);
        mViewAdditionalButtons.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                mViewAdditionalButtons.setVisibility(View.GONE);
                mFrameControlVideo.setVisibility(View.VISIBLE);
                return true;
            }
        });

        mViewSearchPanel = findViewById(R.id.view_frame_search);
        // The search panel is optional in the layout. When it is absent, no search listeners are
        // set and mButtonSearch stays null.
        if (mViewSearchPanel != null) {
            mViewSearchPanel.setVisibility(View.GONE);
            final EditText editSearch = (EditText) mViewSearchPanel.findViewById(R.id.edit_text_search_news);
            // Only the IME search action is handled: the keyboard is hidden, the panel is closed
            // and the typed text is searched. Other actions return false, so the default editor
            // handling continues.
            editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handle = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        mViewSearchPanel.setVisibility(View.GONE);
                        onSearch(v.getText().toString());
                        handle = true;
                    }
                    return handle;
                }
            });
            // The controls are hidden on any focus change, gained or lost.
            editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mFrameControlVideo.setVisibility(View.GONE);
                }
            });

            mButtonSearch = (ImageView) findViewById(R.id.image_search);
            // Toggles the search panel. Opening it closes the extra-buttons panel, so at most one
            // of the two is shown, and it focuses the field and raises the keyboard. Closing it
            // hides the keyboard.
            mButtonSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (mViewSearchPanel.getVisibility() == View.VISIBLE) {
                        mViewSearchPanel.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                    } else {
                        mViewSearchPanel.setVisibility(View.VISIBLE);
                        mViewAdditionalButtons.setVisibility(View.GONE);
                        editSearch.requestFocus();
                        imm.showSoftInput(editSearch, 0);
                    }
                }
            });
        }

        ImageView buttonNation = (ImageView) findViewById(R.id.button_nation);
        if (buttonNation != null) {
            // Toggles the extra-buttons panel and closes the search panel when opening it.
            buttonNation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewAdditionalButtons.getVisibility() == View.VISIBLE) {
                        mViewAdditionalButtons.setVisibility(View.GONE);
                    } else {
                        mViewAdditionalButtons.setVisibility(View.VISIBLE);
                        mViewSearchPanel.setVisibility(View.GONE);
                    }
                }
            });
        }

        View buttonChat = findViewById(R.id.buttonChat);
        if (buttonChat != null) {
            buttonChat.setOnClickListener(new View.OnClickListener() {
                // A guest gets a refusal dialog. A member opens chat for the current program only
                // once mProgramDetail has loaded; before that the tap does nothing.
                @Override public void onClick(View v) {
                    if (AccountInformation.getInstance().isGuest()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                        builder.setTitle(R.string.sorry_th);
                        builder.setMessage(R.string.guest_login_deny_th);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (mProgramDetail != null) {
                        MainActivity.this.onOpenLiveChat(mProgramDetail.getId());
                    }
                }
            });
        }

        View buttonBoard = findViewById(R.id.buttonBoard);
        if (buttonBoard != null) {
            buttonBoard.setOnClickListener(new View.OnClickListener() {
                // Uses the same guest and program-detail gate as chat. onNationBoard reads the
                // program id itself.
                @Override public void onClick(View v) {
                    if (AccountInformation.getInstance().isGuest()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                        builder.setTitle(R.string.sorry_th);
                        builder.setMessage(R.string.guest_login_deny_th);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (mProgramDetail != null) {
                        MainActivity.this.onNationBoard();
                    }
                }
            });
        }

        View buttonQuiz = findViewById(R.id.buttonQuiz);
        if (buttonQuiz != null) {
            buttonQuiz.setOnClickListener(new View.OnClickListener() {
                // Uses the same gate. onQuestionaire fetches the quiz for the current program id.
                @Override public void onClick(View v) {
                    // check if user is loggin as a guest
                    if (AccountInformation.getInstance().isGuest()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                        builder.setTitle(R.string.sorry_th);
                        builder.setMessage(R.string.guest_login_deny_th);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (mProgramDetail != null) {
                        MainActivity.this.onQuestionaire(mProgramDetail.getId());
                    }
                }
            });
        }

        View buttonRating = findViewById(R.id.buttonRating);
        if (buttonRating != null) {
            buttonRating.setOnClickListener(new View.OnClickListener() {
                // Uses the same gate. onRating fills the rating popup from mProgramDetail.
                @Override public void onClick(View v) {
                    if (AccountInformation.getInstance().isGuest()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                        builder.setTitle(R.string.sorry_th);
                        builder.setMessage(R.string.guest_login_deny_th);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (mProgramDetail != null) {
                        MainActivity.this.onRating();
                    }
                }
            });
        }

        // The rating popup starts hidden. It is shown by onRating and closed by its close button,
        // by Back or by a successful rating.
        mViewRatingPopup = findViewById(R.id.view_rating_content);
        mViewRatingPopup.setVisibility(View.GONE);
        mViewRatingPopup.setOnTouchListener(onBlockTouch);
        mImagePopupRatingThumb = (ImageView) findViewById(R.id.image_popup_rating_content_thumbnail);
        mTextPopupRatingTitle = (TextView) findViewById(R.id.text_popup_rating_content_title);

        findViewById(R.id.image_close_popup_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewRatingPopup.setVisibility(View.GONE);
            }
        });

        View buttonFeed = findViewById(R.id.buttonFeed);
        if (buttonFeed != null) {
            buttonFeed.setOnClickListener(new View.OnClickListener() {
                // The feed needs only a member account, not a loaded program detail.
                @Override public void onClick(View v) {
                    if (AccountInformation.getInstance().isGuest()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                        builder.setTitle(R.string.sorry_th);
                        builder.setMessage(R.string.guest_login_deny_th);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        startActivity(new Intent(mCoreActivity, NationTwitterFeedActivity.class));
                    }
                }
            });
        }

        ImageView buttonFacebook = (ImageView) findViewById(R.id.button_facebook);
        if (buttonFacebook != null) {
            // Passes mProgramDetail. mViewShareButtons is made visible only after
            // getLiveProgramInformation has set it to a non-null value.
            buttonFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareFacebook(mProgramDetail);
                }
            });
        }

        ImageView buttonTwitter = (ImageView) findViewById(R.id.button_twitter);
        if (buttonTwitter != null) {
            buttonTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareTwitter(mProgramDetail);
                }
            });
        }
    }

    private void
    setupQuestionareView() {
        // The questionnaire panel starts hidden and is opened by onQuestionaire after a quiz
        // loads.
        mViewQuestionaire = findViewById(R.id.view_questionaire);
        mViewQuestionaire.setVisibility(View.GONE);
        findViewById(R.id.image_close_popup_questionnair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewQuestionaire.setVisibility(View.GONE);
            }
        });

        mAdapterQuiz = new QuizChoiceAdapter();
        mListChoice = (ListView) mViewQuestionaire.findViewById(R.id.list_question_choice);
        mListChoice.setAdapter(mAdapterQuiz);
        // A tap only records the chosen row. The answer is read from the adapter when Send is
        // pressed.
        mListChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapterQuiz.setPositionSelected(position);
                mAdapterQuiz.notifyDataSetChanged();
            }
        });

        // Builds the answer POST from mQuiz, the selected choice and the account email. The
        // progress view is shown here and hidden in both callbacks.
        mViewQuestionaire.findViewById(R.id.button_send_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpConnection connection = new HttpConnection();
                connection.addParameter("q_id", mQuiz.getQuizId());
                connection.addParameter("q_type", mQuiz.getType());
                connection.addParameter("ans", mAdapterQuiz.getAnswer());
                connection.addParameter("email", AccountInformation.getInstance().getEmail());
                // FACEBOOK id and name, If not login with Facebook account, make it "-"
                String facebookId = AccountInformation.getInstance().getFacebookId();
                if (facebookId.equals("")) {
                    connection.addParameter("facebook_id", "-");
                    connection.addParameter("facebook_name", "-");
                } else {
                    String facebookName = AccountInformation.getInstance().getName();
                    connection.addParameter("facebook_id", facebookId);
                    connection.addParameter("facebook_name", facebookName);
                }
                setProgressView(mViewProgress, View.VISIBLE);
                connection.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onReceiveResponse(HttpConnection connection) {
                        setProgressView(mViewProgress, View.GONE);
                        try {
                            // A response missing "title" or "detail" shows the try-again dialog.
                            JSONObject result = new JSONObject(connection.getResponse());
                            final String title = result.getString("title");
                            final String detail = result.getString("detail");

                            // The server's own title and detail are shown in a dialog built on the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                                    builder.setTitle(title);
                                    builder.setMessage(detail);
                                    builder.setPositiveButton(R.string.ok, null);
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });
                        } catch (JSONException e) {
                            showAlertDialog(R.string.sorry_th, R.string.please_try_again_th);
                        }
                    }
                    @Override
                    public void onConnectionError(int code, String message) {
                        setProgressView(mViewProgress, View.GONE);
                        showAlertDialog(R.string.sorry_th, R.string.please_try_again_th);
                    }
                });
                connection.post("http://cms.tvapp.example/answer.php");
            }
        });
    }

    private void
    setupNotificationView() {
        mViewNotifications = findViewById(R.id.view_notifications);
        mListNotification = (ListView) findViewById(R.id.list_notifications);
        mButtonCloseNotification = findViewById(R.id.button_close_notification);
        // Closing the list resumes playback that was paused when the list was opened from the
        // drawer.
        mButtonCloseNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewNotifications.setVisibility(View.GONE);
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    // The player restarts only if one exists, and the button then shows it playing.
                    mButtonControlVideo.setSelected(true);
                }
            }
        });

        mViewNotifications.setVisibility(View.GONE);

        mAdapterNotification = new NotificationAdapter();
        mListNotification.setAdapter(mAdapterNotification);
        // Opening a notification marks its id as read and removes the stored unread count, so the
        // next onResume shows no badge. The detail opens with pause_when_ready set.
        mListNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mCoreActivity, ContentDetailActivity.class);
                NotificationItem item = (NotificationItem) mAdapterNotification.getItem(position);
                intent.putExtra("related_id", item.getId());
                intent.putExtra("content_type", API.NEWS);
                intent.putExtra("pause_when_ready", true);
                mAccount.updateReadId(mCoreActivity, item.getId());
                mPreferences.edit().remove("unread").apply();
                startActivity(intent);
            }
        });

        // Fetches the notification list at startup. Items that fail to parse are skipped one by
        // one. If the reply is not a JSON array, the adapter keeps its values, but the change
        // notification below is still posted.
        API.getNotification(new HttpConnection.OnConnectionListener() {
            @Override
            public void onReceiveResponse(HttpConnection connection) {
                try {
                    JSONArray array = new JSONArray(connection.getResponse());
                    ArrayList<NotificationItem> items = new ArrayList<>();
                    // For example, a three-element reply whose second element is malformed gives a
                    // list of two items.
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            NotificationItem item = new NotificationItem(array.getJSONObject(i));
                            items.add(item);
                        } catch (JSONException e) {

                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapterNotification.setValues(items);
                        }
                    });
                } catch (JSONException e) {
                }
                // The values and then the change notification are posted to the UI thread, which
                // runs them in that order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapterNotification.notifyDataSetChanged();
                    }
                });
            }

            // Errors are ignored, and the list keeps whatever it had.
            @Override
            public void onConnectionError(int code, String message) {

            }
        });
    }

    /**
     * Loads the quiz for a program id. An "error" status shows the quiz title and choice text as a
     * dialog. Any other status opens the questionnaire with choices split on "||", so "A||B||C"
     * gives three rows. The progress view is hidden after each outcome, but not when parsing
     * fails.
     */
    private void
    onQuestionaire(String contentId) {
        String url = new API().getQuestionaire();
        setProgressView(mViewProgress, View.VISIBLE);
        HttpConnection connection = new HttpConnection();
        connection.addParameter("prog_id", contentId);
        connection.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
            @Override
            public void onReceiveResponse(HttpConnection connection) {
               try {
                   mQuiz = new QuestionaireResultItem(connection.getResponse());

                   // getStatus is compared with "error" directly, so a reply with no status field
                   // depends on what QuestionaireResultItem returns for it.
                   if (mQuiz.getStatus().equals("error")) {
                       showAlertDialog(mQuiz.getQuizTitle(), mQuiz.getQuizChoice());
                   } else {
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               mViewQuestionaire.setVisibility(View.VISIBLE);
                               TextView textTitle = (TextView) mViewQuestionaire.findViewById(R.id.text_quiz_title);
                               textTitle.setText(mQuiz.getQuizTitle());
                               mAdapterQuiz.setItems(mQuiz.getQuizChoice().split("\\|\\|"));
                               mAdapterQuiz.notifyDataSetChanged();
                           }
                       });
                   }
               } catch (JSONException e) {
                   showAlertDialog(R.string.sorry_th, R.string.please_try_again_th);
               }

                setProgressView(mViewProgress, View.GONE);
            }

            @Override
            public void onConnectionError(int code, String message) {
                setProgressView(mViewProgress, View.GONE);
            }
        });
        connection.get(url);
    }

    /**
     * The live player is fully released here, not paused. Playback begins again from
     * surfaceCreated when the surface is recreated. The ad controller is only paused, so an
     * unfinished ad can resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVideoPlayerController != null) {
            mVideoPlayerController.pause();
        }
    }

    /**
     * Resumes the ad, reapplies full-screen or normal layout for the current orientation,
     * refreshes the badge and handles a launch from a notification.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mVideoPlayerController != null) {
            mVideoPlayerController.resume();
        }

        checkOrientation(getResources().getConfiguration().orientation);

        // Refresh NotificationData
        mAdapterNotification.notifyDataSetChanged();
        if (mTextBadge != null) {
            // A missing "unread" value reads as 0. For example, 3 shows a visible "3", while 0
            // hides the badge.
            int badge = mPreferences.getInt("unread", 0);
            mTextBadge.setText(String.format(Locale.getDefault(), "%d", badge));
            if (badge == 0) {
                mTextBadge.setVisibility(View.GONE);
            } else {
                mTextBadge.setVisibility(View.VISIBLE);
            }
        }

        // check intent form notification
        Bundle extras = getIntent().getExtras();
        // A notification launch carries notification_id and opens that news item paused when
        // ready. The extra is removed afterwards, so later resumes of the same intent do not open
        // it again.
        if (extras != null) {
            String id = extras.getString("notification_id");
            if (id != null) {
                // open Video Content, Here.
                Intent intent = new Intent(mCoreActivity, ContentDetailActivity.class);
                intent.putExtra("related_id", id);
                intent.putExtra("content_type", API.NEWS);
                intent.putExtra("pause_when_ready", true);
                startActivity(intent);
            }
        }
        getIntent().removeExtra("notification_id");
    }

    @Override
    public void onDestroy() {
        // Unlike onPause, this also destroys the banner ad view. The player release repeats
        // onPause's cleanup in case a player is still held.
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Back closes the topmost layer first, in this order: the rating popup, search results,
     * notifications (resuming the player), the right drawer, then the left drawer. Only when none
     * is open does the activity finish.
     */
    @Override
    public void onBackPressed() {
        if (mViewRatingPopup.getVisibility() == View.VISIBLE) {
            mViewRatingPopup.setVisibility(View.GONE);
        } else if (mViewRelatedNews.getVisibility() == View.VISIBLE) {
            mViewRelatedNews.setVisibility(View.GONE);
        } else if (mViewNotifications.getVisibility() == View.VISIBLE) {
            mViewNotifications.setVisibility(View.GONE);
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                mButtonControlVideo.setSelected(true);
            }
        } else if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Landscape hides the navigation, makes the video frame full screen and locks both drawers
     * closed. Portrait reverses all three. Any other orientation value leaves the window
     * unchanged.
     */
    private void checkOrientation(int ori) {
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mViewNavigation.setVisibility(View.GONE);
            mFrameLive.setFullscreen(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mViewNavigation.setVisibility(View.VISIBLE);
            mFrameLive.setFullscreen(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void
    surfaceCreated(SurfaceHolder holder) {
        // The handler belongs to the UI thread, since the callback runs there. Posting delays the
        // stream request until surfaceCreated has returned. Every new surface starts at medium
        // quality, whatever SD/HD button is selected.
        new Handler().post(new Runnable() {
            @Override public void run() {
                startPlayLiveChannel(API.LIVE_MEDIUM);
            }
        });
    }

    @Override
    public void
    surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void
    surfaceDestroyed(SurfaceHolder holder) {
    }

    private void
    startPlayLiveChannel(int qualityType) {
        // The quality constant picks the stream URL, and the live request itself runs in the
        // background through Retrofit.
        String url = new API().getLiveChannel(qualityType); // set Quality Type: 0 = HD, 1 = SD.
        // The bar stays up until onPrepared, a buffering-end info event or an error item hides it.
        mLiveProgressBar.setVisibility(View.VISIBLE);

        // Shows the controls again, since the loading bar is now visible.
        checkFadeController();

        // Each of the three outcomes stores an LiveItem in mLiveItem and then calls
        // prepareLiveStreaming: a usable body, a refused or empty body, and an HTTP error. An OK
        // item keeps the stream URL in its third field, and an ERROR item keeps the message there.
        HttpManager.getInstance().getService().getStream(url, "Nation").enqueue(new Callback<StreamDao>() {
            @Override
            public void onResponse(Call<StreamDao> call, Response<StreamDao> response) {
                if (response.isSuccessful()) {
                    StreamDao result = response.body();
                    // A successful HTTP response can still mean no stream: a null body or a false
                    // status gives the same error item as a failed request.
                    if (result != null && result.isStatus()) {
                        mLiveItem = new LiveItem("OK", "Error", result.getUrl());
                        prepareLiveStreaming();
                    } else {
                        mLiveItem = new LiveItem("ERROR", "Error", "Not Connection..");
                        prepareLiveStreaming();
                    }
                } else {
                    mLiveItem = new LiveItem("ERROR", "Error", "Not Connection..");
                    prepareLiveStreaming();
                }
            }

            @Override
            public void onFailure(Call<StreamDao> call, Throwable t) {
                // A network failure shows the same error dialog as a refused stream.
                Log.e("LOG", "onFailure");
                t.printStackTrace();
                mLiveItem = new LiveItem("ERROR", "Error", "Not Connection..");
                prepareLiveStreaming();
            }
        });
    }

    private void
    prepareLiveStreaming() {
        // Moves playback setup onto the UI thread, whatever thread the callback ran on, because it
        // touches views and the surface holder.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPlayingLiveVideo();
            }
        });
    }

    private void
    startPlayingLiveVideo() {
        // startPlayLiveChannel sets the status to "OK" or "ERROR"; any other status does nothing
        // here. For an ERROR item, getUrl returns the message text shown in the dialog.
        if (mLiveItem.getStatus().equals("OK")) {
            String dataSource = mLiveItem.getUrl();
            // Only one player exists at a time: the previous stream is stopped and released before
            // the new one is created.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            // Attaching the display, setting the listeners and preparing happen under the
            // activity's monitor.
            synchronized (this) {
                // The display is attached only if the surface is valid at this moment. Otherwise
                // the player is prepared without a display.
                if (mSurfaceHolder.getSurface().isValid()) {
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                }
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnErrorListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnBufferingUpdateListener(this);
                mMediaPlayer.setOnInfoListener(this);

                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(dataSource);
                    // Preparation is asynchronous. onPrepared starts the stream, and failures are
                    // reported through onError or onInfo instead of by this call.
                    mMediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    // A bad URL or a player state error is only logged. No dialog is shown for
                    // these.
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else if (mLiveItem.getStatus().equals("ERROR")) {
            // The error item's title and text are shown in a dialog, and the loading bar is
            // hidden.
            mLiveProgressBar.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
            builder.setTitle(mLiveItem.getTitle());
            builder.setMessage(mLiveItem.getUrl());
            builder.setPositiveButton(R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the stream and keeps the screen on while it plays.
        mMediaPlayer.start();
        setKeepScreenOn(true);
        mLiveProgressBar.setVisibility(View.GONE);
        mButtonControlVideo.setSelected(true);
        if (!mButtonPlaySD.isSelected() && !mButtonPlayHD.isSelected()) {
            mButtonPlaySD.setSelected(true);
        }

        // The frame adopts the stream's own aspect, for example 1280x720 gives 16:9.
        mFrameLive.updateRatio(mp.getVideoWidth(), mp.getVideoHeight());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer that the error was not handled, and it then calls
        // onCompletion, which does nothing here.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.i("MEDIA", "Percent : " + percent);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start and end switch the loading bar, and every info event is logged.
        // Returning false leaves the event unhandled, so the player's own handling still applies.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Buffering end : off loading bar
            mLiveProgressBar.setVisibility(View.GONE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Buffering Start : show loading bar
            mLiveProgressBar.setVisibility(View.VISIBLE);
        }
        Log.i("MEDIA", "WHAT: " + what + " EXTRA: " + extra);
        return false;
    }

    /**
     * If the account already holds an EPG item, the current program's detail is fetched at once.
     * Otherwise a callback waits for the EPG, refreshes the guide pages and then fetches. A
     * successful rating calls this again so the stars can show the new rating.
     */
    private void
    getLiveInformation() {
        EPGItem item = mAccount.getEpgItem();
        if (item != null) {
            getLiveProgramInformation(item);
        } else {
            mAccount.setInformationCallback(new AccountInformation.OnInformationListener() {
                @Override
                public void onEPGReady() {
                    // The guide's day names come from the EPG: the title strip reads them again.
                    mEPGAdapter.notifyDataSetChanged();
                    getLiveProgramInformation(mAccount.getEpgItem());
                }

                @Override
                public void onConnectionError(int statusCode, String message) {
                }
            });
        }
    }

    private void
    checkFadeController() {
        // A new fade starts when no animation is set, when the last one has ended, or while the
        // loading bar is up. Touches during a running fade do not restart it.
        if ((mFrameControlVideo.getAnimation() == null)
                || (mFrameControlVideo.getAnimation().hasEnded())
                || (mLiveProgressBar.getVisibility() == View.VISIBLE)) {
            fadeView(mFrameControlVideo);
        }
    }

    private void
    setKeepScreenOn(boolean keep) {
        // The flag belongs to this activity's window, so it lasts only while this screen is shown.
        if (keep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void
    onSearch(String word) {
        // Opens the results panel at once, clears the earlier "not found" text and starts the
        // search for the new word.
        mViewRelatedNews.setVisibility(View.VISIBLE);
        mWord = word;
        mTextNotFound.setVisibility(View.GONE);
        getContentRelatedNews();
    }

    private void
    onOpenLiveChat(String contentId) {
        // Chat is keyed by the program id passed in under content_id.
        Intent intent = new Intent(this, ChatSocketActivity.class);
        intent.putExtra("content_id", contentId);
        startActivity(intent);
    }

    private void onNationBoard() {
        // The board is opened for the current program detail's id, which the caller has already
        // checked is not null.
        Intent intent = new Intent(this, NationBoardActivity.class);
        intent.putExtra("content_id", mProgramDetail.getId());
        startActivity(intent);
    }

    private void
    onRating() {
        // The thumbnail and title are filled before the popup is shown. The selected stars are
        // left as they were from any earlier rating.
        mLiveContentId = mProgramDetail.getId();
        new ImageDownloader(getApplicationContext()).download(mProgramDetail.getPhoto(), mImagePopupRatingThumb);
        mTextPopupRatingTitle.setText(mProgramDetail.getName());
        mViewRatingPopup.setVisibility(View.VISIBLE);
    }

    /**
     * A public method with a View parameter, used as a layout onClick handler for the five star
     * buttons. All stars are cleared and then stars 1..n are selected. For example, tapping star 3
     * selects stars 1 to 3 and sets mRating to 3. Any other id leaves all stars cleared and
     * mRating unchanged.
     */
    public void
    onClickRating(View v) {
        findViewById(R.id.button_rating_1).setSelected(false);
        findViewById(R.id.button_rating_2).setSelected(false);
        findViewById(R.id.button_rating_3).setSelected(false);
        findViewById(R.id.button_rating_4).setSelected(false);
        findViewById(R.id.button_rating_5).setSelected(false);

        switch (v.getId()) {
            case R.id.button_rating_1:
                findViewById(R.id.button_rating_1).setSelected(true);
                mRating = 1;
                break;
            case R.id.button_rating_2:
                findViewById(R.id.button_rating_1).setSelected(true);
                findViewById(R.id.button_rating_2).setSelected(true);
                mRating = 2;
                break;
            case R.id.button_rating_3:
                findViewById(R.id.button_rating_1).setSelected(true);
                findViewById(R.id.button_rating_2).setSelected(true);
                findViewById(R.id.button_rating_3).setSelected(true);
                mRating = 3;
                break;
            case R.id.button_rating_4:
                findViewById(R.id.button_rating_1).setSelected(true);
                findViewById(R.id.button_rating_2).setSelected(true);
                findViewById(R.id.button_rating_3).setSelected(true);
                findViewById(R.id.button_rating_4).setSelected(true);
                mRating = 4;
                break;
            case R.id.button_rating_5:
                findViewById(R.id.button_rating_1).setSelected(true);
                findViewById(R.id.button_rating_2).setSelected(true);
                findViewById(R.id.button_rating_3).setSelected(true);
                findViewById(R.id.button_rating_4).setSelected(true);
                findViewById(R.id.button_rating_5).setSelected(true);
                mRating = 5;
                break;
            default:
                break;
        }
    }

    public void
    onClickConfirmRating(View v) {
        // Posts the rating for mLiveContentId with q_type "rate" and relate_type "news" to the API
        // rating endpoint.
        setProgressView(mViewProgress, View.VISIBLE);
        HttpConnection connection = new HttpConnection();
        connection.addParameter("q_id", mLiveContentId);
        connection.addParameter("q_type", "rate");
        connection.addParameter("email", AccountInformation.getInstance().getEmail());
        connection.addParameter("ans", "" + mRating);
        connection.addParameter("facebook_id", "");
        connection.addParameter("facebook_name", AccountInformation.getInstance().getName());
        connection.addParameter("relate_type", "news");

        connection.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
            @Override
            public void
            onReceiveResponse(final HttpConnection connection) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The title and detail start from fixed Thai defaults. Any parsable reply
                        // with status, title and detail counts as success and shows the server's
                        // text. A parse failure keeps the default title and uses a fixed detail
                        // with success false. A status of "ok" replaces both with fixed text. For
                        // example, a reply of status "fail" with title X and detail Y shows X and
                        // Y, and success is true.
                        String detail;
                        String title = "ขออภัย";
                        boolean success = false;
                        String status = "";
                        try {
                            JSONObject result = new JSONObject(connection.getResponse());
                            status = result.getString("status");
                            title = result.getString("title");
                            detail = result.getString("detail");
                            success = true;
                        } catch (JSONException e) {
                            detail = "กรุณาลองใหม่อีกครั้ง";
                        }
                        if (status.equals("ok")) {
                            title = "ทำรายการเรียบร้อย";
                            detail = "ขอบคุณค่ะ";
                            success = true;
                        }
                        showDialogRating(success, title, detail);
                    }
                });

                // This runs as soon as the dialog task has been posted, before the user confirms
                // the dialog.
                setProgressView(mViewProgress, View.GONE);
            }
            @Override
            public void onConnectionError(int code, String message) {
                setProgressView(mViewProgress, View.GONE);
            }
        });
        connection.post(new API().getRating());
    }

    /**
     * On OK after a success, the popup closes and the live information is reloaded, so the star
     * row reflects the new rating. On failure, the popup stays open for another try.
     */
    private void
    showDialogRating(final boolean success, String title, String detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(detail);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (success) {
                    mViewRatingPopup.setVisibility(View.GONE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLiveInformation();
                        }
                    });
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void
    onShareFacebook(final ProgramDetailItem entry) {
        // Asks for confirmation before sharing. onShareChannelToFacebook runs only on OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
        builder.setMessage("ต้องการแบ่งปันไปยังเฟซบุ๊กหรือไม่");
        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onShareChannelToFacebook(entry);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void
    onShareTwitter(final ProgramDetailItem item) {
        // On OK, updateStatus receives the program name and a fixed link to the live page.
        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
        builder.setMessage("ต้องการแบ่งปันไปยังทวิตเตอร์หรือไม่");
        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateStatus(item.getName(), "http://www.tvapp.example/main/live/");
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void
    setupLeftDrawer() {
        // A click on the tab that is already selected is ignored. Otherwise the selection moves to
        // the clicked tab and the list reloads for it.
        View.OnClickListener onClickTopBar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.equals(mTopMenuSelected)) {
                    if (mTopMenuSelected != null) {
                        mTopMenuSelected.setSelected(false);
                    }
                    mTopMenuSelected = v;
                    mTopMenuSelected.setSelected(true);
                    updateListAdapter();
                }
            }
        };

        // Setup List Adapter
        mAdapterNewsProgram = new NewsProgramAdapter(this);
        mListNewsProgram = (ListView) findViewById(R.id.list_news_program);
        mListNewsProgram.setAdapter(mAdapterNewsProgram);

        mButtonNews = findViewById(R.id.button_news);
        mButtonPrograms = findViewById(R.id.button_program);
        mButtonOptions = findViewById(R.id.button_options);

        mButtonNews.setOnClickListener(onClickTopBar);
        mButtonPrograms.setOnClickListener(onClickTopBar);
        mButtonOptions.setOnClickListener(onClickTopBar);

        mImageProfileAvatar = (ImageView) findViewById(R.id.image_profile_avatar);
        mTextAccountName = (TextView) findViewById(R.id.text_menu_profile_name);
        mTextAccountEmail = (TextView) findViewById(R.id.text_menu_profile_email);
        mButtonSettings = (ImageView) findViewById(R.id.button_settings);

        // The special ids come from the adapter's getItemId. On the Options tab, -1 asks to log
        // out, -2 opens notifications, and any other item shows only a guest refusal. On News or
        // Programs, -2 opens notifications, and any other row opens the detail screen with the
        // item's id and a content type matching the tab.
        mListNewsProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsProgramItem item = (NewsProgramItem) mAdapterNewsProgram.getItem(position);
                mAdapterNewsProgram.setSelectedAtPosition(position);

                if (mButtonOptions.equals(mTopMenuSelected)) {
                    if (id == -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                        builder.setMessage(R.string.confirm_logout);
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout removes the stored email, name and logged-in flag, clears
                                // the account and opens the login screen. finish keeps Back from
                                // returning here.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCoreActivity);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.remove("p_email");
                                edit.remove("logged_in");
                                edit.remove("p_name");
                                edit.commit();

                                AccountInformation.getInstance().clear(mCoreActivity);
                                startActivity(new Intent(mCoreActivity, SplashLoginActivity.class));
                                finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (id == -2) {
                        // Opening notifications closes the drawer and pauses any playing stream.
                        mViewNotifications.setVisibility(View.VISIBLE);
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        // Shown paused even when no player exists. The close button and Back show it
                        // playing again only when a player exists.
                        mButtonControlVideo.setSelected(false);
                    } else {
                        if (AccountInformation.getInstance().isGuest()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                            builder.setTitle(R.string.sorry_th);
                            builder.setMessage(R.string.guest_login_deny_th);
                            builder.setPositiveButton(R.string.ok, null);
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                } else {
                    if (id == -2) {
                        mViewNotifications.setVisibility(View.VISIBLE);
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        mButtonControlVideo.setSelected(false);
                    } else {
                        Intent intent = new Intent(mCoreActivity, ContentDetailActivity.class);
                        intent.putExtra("content_id", item.getId());
                        if (mButtonNews.equals(mTopMenuSelected)) {
                            intent.putExtra("content_type", API.NEWS);
                        } else {
                            intent.putExtra("content_type", API.PROGRAM);
                        }
                        startActivity(intent);
                    }
                }
            }
        });

        // Only guests see this button. For a member it is hidden below, so the listener only ever
        // refuses.
        mButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountInformation.getInstance().isGuest()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCoreActivity);
                    builder.setTitle(R.string.sorry_th);
                    builder.setMessage(R.string.guest_login_deny_th);
                    builder.setPositiveButton(R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        setUserInformation();
        // isGuest is read once at setup. A later change of account state does not show the button
        // again.
        if (!AccountInformation.getInstance().isGuest()) {
            mButtonSettings.setVisibility(View.GONE);
        }

        // Set Default System
        mButtonNews.performClick();
    }

    private void
    setUserInformation() {
        String name = AccountInformation.getInstance().getName();
        // A null or empty name falls back to the app name. A null email shows the guest label. An
        // empty email is shown as it is.
        if ((name == null) || name.equals("")) {
            mTextAccountName.setText(R.string.app_name);
        } else {
            mTextAccountName.setText(name);
        }
        String email = AccountInformation.getInstance().getEmail();
        if (email == null) {
            mTextAccountEmail.setText(R.string.guest_status);
        } else {
            mTextAccountEmail.setText(email);
        }

        String url = AccountInformation.getInstance().getFacebookImage();
        ImageDownloader downloader = new ImageDownloader(mCoreActivity);
        // The avatar shows the default icon when the download has nothing to show.
        downloader.download(url, mImageProfileAvatar, R.drawable.icon_avatar_default);
    }

    // Get List adapter
    private void
    updateListAdapter() {
        // The category data is rebuilt from the saved JSON under API.CATEGORY only when the
        // account has none yet. If the stored value is missing or is not a JSON object, the parse
        // throws and the list is left unchanged.
        if (mAccount.getAutoLoginItem() == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCoreActivity);
            try {
                JSONObject value = new JSONObject(prefs.getString(API.CATEGORY, ""));
                mAccount.setAutoLoginItem(new AutoLoginItem(mCoreActivity, value));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // Each tab maps to one list from AutoLoginItem: news categories, program categories or
        // options.
        if (mButtonNews.equals(mTopMenuSelected)) {
            mAdapterNewsProgram.setValues(mAccount.getAutoLoginItem().getNewsCategory());
        } else if (mButtonPrograms.equals(mTopMenuSelected)) {
            mAdapterNewsProgram.setValues(mAccount.getAutoLoginItem().getProgramCategory());
        } else if (mButtonOptions.equals(mTopMenuSelected)) {
            mAdapterNewsProgram.setValues(mAccount.getAutoLoginItem().getOptions());
        }
        mAdapterNewsProgram.notifyDataSetChanged();
    }

    /**
     * Looks up the id of the program now on air in the EPG item and fetches its detail. The reply
     * is parsed and applied on the UI thread. If parsing fails, mProgramDetail keeps its earlier
     * value, and the views are refilled from that value when it is not null.
     */
    public void
    getLiveProgramInformation(EPGItem epgItem) {
        String currentLiveId = epgItem.getCurrentLiveProgramId();
        String url = new API().getProgramDetail(currentLiveId);
        HttpConnection connection = new HttpConnection();
        connection.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
            @Override
            public void
            onReceiveResponse(final HttpConnection connection) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mProgramDetail = new ProgramDetailItem(connection.getResponse());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mProgramDetail != null){
                            mTextLiveTitle.setText(mProgramDetail.getName());
                            mTextAnnouncer.setText(getString(R.string.announcer_th) + ": " +mProgramDetail.getAnnouncer());
                            mTextLiveDescription.setText(mProgramDetail.getDescription());
                            // Set IMAGE
                            new ImageDownloader(mCoreActivity).download(
                                    mProgramDetail.getPhoto(), mImageLiveThumb);

                            // Stars are selected from the left up to the rating. For example, a
                            // rating of 3 with five star views selects the first three.
                            for (int i = 0; i < mLayoutRatingStars.getChildCount(); i++) {
                                View star = mLayoutRatingStars.getChildAt(i);
                                star.setSelected(i < mProgramDetail.getRating());
                            }

                            if (mViewShareButtons != null) {
                                mViewShareButtons.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
            @Override
            public void onConnectionError(int code, String message) {

            }
        });
        connection.get(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved before the super call, so the flag is in the bundle that onCreate restores from
        // after rotation.
        outState.putBoolean("isPlayAds", isPlayAds);
        super.onSaveInstanceState(outState);
    }
}
