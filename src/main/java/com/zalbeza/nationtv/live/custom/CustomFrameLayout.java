/*
 * Sizes a frame layout to a fixed width-to-height ratio taken from the CustomWidthHeight XML
 * attributes, unless fullscreen mode is on. The constructor records the screen width and the two
 * weights. On each measure pass, onMeasure works out one side from the other and the ratio. It
 * then forces both sides on the superclass as exact sizes. setFitWidth makes the screen width the
 * driving side instead of the size the parent offers.
 */
package com.zalbeza.nationtv.live.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zalbeza.nationtv.live.R;

public class CustomFrameLayout extends FrameLayout {
	private int width_weight;
	private int height_weight;
	private int mScreenWidth;
	private boolean fullscreen;
	private boolean bFitWidth;
	
	public CustomFrameLayout(Context context) {
		this(context, null);
	}
	
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		// The screen width is read only here, so a later rotation or display change does not
		// update it.
		mScreenWidth = d.getWidth();
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomWidthHeight);
		// Both weights default to 1, so a layout without the attributes is kept square.
		width_weight = a.getInt(R.styleable.CustomWidthHeight_width_weight, 1);
		height_weight = a.getInt(R.styleable.CustomWidthHeight_height_weight, 1);
		a.recycle();
	}
	
	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}
	
	public void setFitWidth(boolean fitWidth) {
		this.bFitWidth = fitWidth;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		
		if (fullscreen) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		if (bFitWidth) {
			// Example: screen width 1080 and weights 16:9 give height 1080*9/16 = 607, because
			// integer division drops the .5.
			height = mScreenWidth * height_weight / width_weight;
			width = mScreenWidth;
		} else if (height == 0 || height > width) {
			height = width * height_weight / width_weight;
		} else {
			width = height * width_weight / height_weight;
		}
		// Passing both sizes as EXACTLY makes the children measure against the ratio box rather
		// than the parent's original limits.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}
}
