package com.zalbeza.nationtv.live.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zalbeza.nationtv.live.R;
import com.zalbeza.nationtv.live.data.AccountInformation;
import com.zalbeza.nationtv.live.data.ProgramDetailItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of the app's activities. It keeps the shared state that every screen reads (tablet flag,
 * account, preferences) and the helpers they share: progress overlay, alert dialogs, the fading
 * video controls and the Twitter and Facebook shares.
 */
public class CoreActivity extends FragmentActivity {
	private static final String TAG = "CoreActivity";

	/**
	 * The page shared for the live channel; MainActivity's Twitter share uses the same one.
	 */
	private static final String LIVE_PAGE_URL = "http://www.tvapp.example/main/live/";
	private static final String TWITTER_SHARE_URL = "https://twitter.com/intent/tweet";
	private static final String FACEBOOK_SHARE_URL = "https://www.facebook.com/sharer/sharer.php";

	/**
	 * fadeView keeps the view fully shown for FADE_DELAY ms, then fades it out over FADE_DURATION
	 * ms and leaves it GONE.
	 */
	private static final long FADE_DELAY = 3000;
	private static final long FADE_DURATION = 1000;

	/**
	 * True on a large or xlarge screen, false on a phone.
	 */
	protected boolean mbTablet;
	protected CoreActivity mCoreActivity;
	protected AccountInformation mAccount;
	protected SharedPreferences mPreferences;

	/**
	 * Progress overlay of the screen. Subclasses assign it; it may stay null, and setProgressView
	 * then does nothing.
	 */
	protected View mViewProgress;

	/**
	 * Set on an overlay (progress, popup) so touches stop there and do not reach the views
	 * underneath.
	 */
	protected View.OnTouchListener onBlockTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCoreActivity = this;
		mAccount = AccountInformation.getInstance();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		int screenSize = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		mbTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Shows or hides view. Safe from any thread: the change is made on the UI thread. A null view is
	 * ignored.
	 */
	public void setProgressView(final View view, final int visibility) {
		if (view == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(visibility);
			}
		});
	}

	/**
	 * An alert with a single OK button. Safe from any thread: it is shown on the UI thread, and not
	 * at all once the activity is finishing.
	 */
	public void showAlertDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(CoreActivity.this);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.ok, null);
				builder.create().show();
			}
		});
	}

	public void showAlertDialog(final int titleRes, final int messageRes) {
		showAlertDialog(getString(titleRes), getString(messageRes));
	}

	/**
	 * Shows view at once, keeps it for a few seconds, then fades it out and sets it GONE. Any fade
	 * still attached is replaced, so each call starts the full delay again. While the fade runs,
	 * view.getAnimation() is the fade and hasEnded() is false.
	 */
	public void fadeView(final View view) {
		if (view == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.clearAnimation();
				view.setVisibility(View.VISIBLE);

				final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setStartOffset(FADE_DELAY);
				anim.setDuration(FADE_DURATION);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// A later fadeView call has replaced this fade: leave the view to it.
						if (view.getAnimation() == null || view.getAnimation() == anim) {
							view.setVisibility(View.GONE);
						}
					}
				});
				view.startAnimation(anim);
			}
		});
	}

	/**
	 * Twitter share: opens the tweet composer (browser or Twitter app) with text and url filled in.
	 * The share leaves the app.
	 */
	public void updateStatus(String text, String url) {
		String tweet = TWITTER_SHARE_URL + "?text=" + encode(text) + "&url=" + encode(url);
		openShare(tweet);
	}

	/**
	 * Facebook share of a programme. ProgramDetailItem has no link of its own, so the live page is
	 * shared, as the Twitter share of the live channel does. The share leaves the app.
	 */
	public void onShareChannelToFacebook(ProgramDetailItem item) {
		String share = FACEBOOK_SHARE_URL + "?u=" + encode(LIVE_PAGE_URL);
		openShare(share);
	}

	private void openShare(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No activity to share with: " + url, e);
		}
	}

	/**
	 * UTF-8 URL encoding; null gives "".
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
