package com.zalbeza.nationtv.live;

import android.view.MotionEvent;
import android.view.View;

import com.zalbeza.nationtv.live.core.CoreActivity;

/**
 * Base of the screens that play video with ads.
 */
public class IMAActivity extends CoreActivity {

	/**
	 * Set on a popup so that touches on it are taken by the popup and do not reach the views
	 * underneath.
	 */
	protected View.OnTouchListener gestureListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch( View v, MotionEvent event )
		{
			return true;
		}
	};
}
