package com.zalbeza.nationtv.live.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame of the live player that keeps the video's aspect ratio: its height is width * h / w, 16:9
 * until the first video reports its size (updateRatio). If the parent gives less height than
 * that, the frame is fitted to the height instead, still at the ratio. In fullscreen the ratio is
 * ignored and the frame takes all the room its parent gives it in both directions.
 *
 * CustomFrameLayout does a fixed ratio read from XML attributes; this one changes it at run time.
 */
public class RatioFrameLayout extends FrameLayout {
	private static final int DEFAULT_RATIO_WIDTH = 16;
	private static final int DEFAULT_RATIO_HEIGHT = 9;

	private int mRatioWidth = DEFAULT_RATIO_WIDTH;
	private int mRatioHeight = DEFAULT_RATIO_HEIGHT;
	private boolean mFullscreen;

	public RatioFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes the ratio of the video now playing. A size of 0 or less (no video track yet) keeps the
	 * current ratio.
	 */
	public void updateRatio(int videoWidth, int videoHeight) {
		if (videoWidth <= 0 || videoHeight <= 0) {
			return;
		}
		if (videoWidth != mRatioWidth || videoHeight != mRatioHeight) {
			mRatioWidth = videoWidth;
			mRatioHeight = videoHeight;
			requestLayout();
		}
	}

	/**
	 * true fills the parent, false goes back to the ratio.
	 */
	public void setFullscreen(boolean fullscreen) {
		if (mFullscreen != fullscreen) {
			mFullscreen = fullscreen;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (mFullscreen) {
			// All the room the parent offers, whatever the layout_width/height say. A side the
			// parent leaves unbounded is measured as usual.
			super.onMeasure(
					widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
							: MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
							: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			return;
		}

		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// No width to start from: the children decide, as in a plain FrameLayout.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int ratioHeight = (int) ((long) width * mRatioHeight / mRatioWidth);
		if (heightMode != MeasureSpec.UNSPECIFIED && ratioHeight > height) {
			// Too tall for the room given: fit the height and narrow the width to the ratio.
			ratioHeight = height;
			width = (int) ((long) height * mRatioWidth / mRatioHeight);
		}
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(ratioHeight, MeasureSpec.EXACTLY));
	}
}
