/*
 * Ties a seek bar and time labels, found by id in an activity's layout, to a MediaPlayer's
 * playback. createSeekBar must run before setupMediaPlayer, because the latter uses the activity
 * and the views it looks up. While bUpdatingTime is set, a Handler loop copies the player's
 * position to the bar and the current-time label every 100 ms. Dragging the thumb pauses that
 * loop. Releasing it seeks the player and shows the loading view until the seek completes. The
 * last sought position is kept in a static field, so a newly attached player resumes there.
 */
package com.zalbeza.nationtv.live.custom;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbeza.nationtv.live.R;

public class CustomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnSeekCompleteListener {
	View mButtonPlay, mViewVideoLoading;
	SeekBar mSeekBarVideo;
	TextView mTextCurrentTime, mTextTotalTime;
	Activity mActivity;
	
	private int mMediaDuration = 0;
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Static, so the value is shared by every instance and outlives one view. createSeekBar and
	 * clearProgress reset it, and setupMediaPlayer seeks to it when it is non-zero.
	 */
	private static int mCurrentProgress = 0;
	
	private Handler durationHandler= new Handler();
	
	private boolean bUpdatingTime = false;
	/**
	 * Re-posts itself every 100 ms; once bUpdatingTime is false, the next tick returns without
	 * re-posting and the loop ends.
	 */
	Runnable updateSeekBarTime= new Runnable() {
		public void run(){
			if (!bUpdatingTime)
				return;
			updateSeekBar();
			
			durationHandler.postDelayed(this, 100);
		}
	};
	
	public CustomSeekBar(Context context) {
		this(context, null);
	}
	
	public CustomSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	/**
	 * Looks up the player controls in the activity's layout. It must come before setupMediaPlayer,
	 * which writes to these views.
	 */
	public void createSeekBar(Activity activity) {
		mActivity = activity;
		
		mButtonPlay = mActivity.findViewById(R.id.button_control_player);
		mSeekBarVideo = (SeekBar) mActivity.findViewById(R.id.seek_bar);
		mTextCurrentTime =  (TextView) mActivity.findViewById(R.id.text_current_time);
		mTextTotalTime = (TextView) mActivity.findViewById(R.id.text_total_time);
		mViewVideoLoading = mActivity.findViewById(R.id.view_video_loading);
		mCurrentProgress = 0;
	}
	
	public int getCurrentProgress() {
		return mCurrentProgress;
	}
	
	public void clearProgress() {
		mCurrentProgress = 0;
	}
	
	/**
	 * Formats milliseconds as mm:ss, with an h: prefix past one hour. Example: 3725000 ms gives
	 * 3725 s; the seconds are 3725 % 60 = 5, written "05"; the minutes are 62, and 62 % 60 = 2
	 * gives "02:05"; the hours are 62 / 60 = 1, giving "1:02:05".
	 */
	public String getTimeString(int duration) {
		String time="";
		
		// Second
		int second = duration/1000;
		
		second = second % 60;
		if (second < 10) {
			time += "0" + second % 60;
		} else {
			time += second % 60;
		}
		
		// Min
		int min = duration/1000;
		min = min/60;
		
		int m = min % 60;
		
		// Under one minute the minute part is always written as "00".
		if (min <= 0) {
			time = "00:" + time;
		} else {
			if (m < 10) {
				time = "0" + m + ":" + time;
			} else {
				time = "" + m + ":" + time;
			}
		}
		
		// Hour 
		int h = min / 60;
		
		if (h > 0) {
			time = h + ":" + time;
		}
		
		return time;
	}
	
		public void updateSeekBar() {
			try {
			// Reads the player position and writes it to the label and bar on the UI thread; the
			// bar's max is the duration in ms, so the units match.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int currentPosition = mMediaPlayer.getCurrentPosition();
					
					if (mTextCurrentTime != null) {
						mTextCurrentTime.setText(getTimeString(currentPosition) );
					}
					mSeekBarVideo.setProgress(currentPosition);
				}
			});
			
			} catch (Exception ex) {
				
			}
		}
	
	public void setupMediaPlayer(MediaPlayer mediaPlayer) {
		// Setup Media player 
		mMediaPlayer = mediaPlayer;
		
		// Set on OnSeekCompleteListener
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				mViewVideoLoading.setVisibility(View.GONE);
			}
		});
		
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Turns the buffered percentage into the same millisecond scale as the bar.
				// Example: duration 200000 and 25 percent give 50000. Multiplying before dividing
				// keeps the precision.
				final int progress = (mMediaDuration * percent) / 100;
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mSeekBarVideo != null)
							mSeekBarVideo.setSecondaryProgress(progress);
					}
				});
			}
		});
		
		// Resumes a new player at the position last chosen by dragging.
		if (mCurrentProgress != 0) {
			mMediaPlayer.seekTo(mCurrentProgress);
		}
		
		mMediaDuration = mMediaPlayer.getDuration();
		if (mTextTotalTime != null) {
			mTextTotalTime.setText(getTimeString(mMediaDuration));
		}
		
		if (mSeekBarVideo != null) {
			// The max is in milliseconds, so progress values can be passed straight to seekTo.
			mSeekBarVideo.setMax(mMediaDuration);
			mSeekBarVideo.setOnSeekBarChangeListener(this);
		}
		
		// The flag keeps a second call from starting a second, parallel update loop.
		if (!bUpdatingTime) {
			bUpdatingTime = true;
			durationHandler.postDelayed(updateSeekBarTime, 100);
		}
		
		
	}
	
	@Override
	public void onDetachedFromWindow() {
		// Clearing the flag ends the update loop at its next tick.
		bUpdatingTime = false;
		super.onDetachedFromWindow();
	}
	

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i("Progress", "SeekBar : " + mSeekBarVideo.getProgress());
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires both for drags and for timer updates, so the label tracks the thumb during a drag
		// too.
		if (mTextCurrentTime != null) { 
			mTextCurrentTime.setText(getTimeString(progress));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The playback timer stops while the thumb is dragged, so it keeps the dragged progress.
		durationHandler.removeCallbacks(updateSeekBarTime);
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The drop position goes into the shared field before the seek, so a player attached later
		// resumes here. The loading view stays visible until the seek-complete listener set in
		// setupMediaPlayer hides it.
		mCurrentProgress = seekBar.getProgress();
		mMediaPlayer.seekTo(mCurrentProgress);
		mViewVideoLoading.setVisibility(View.VISIBLE);
		durationHandler.postDelayed(updateSeekBarTime, 100);
	}

}
