package com.zalbeza.nationtv.live;

import android.view.View;

import com.zalbeza.nationtv.live.core.CoreActivity;

/**
 * Base of the screens that play video with ads.
 */
public class IMAActivity extends CoreActivity {

	/**
	 * Set on a popup so that touches on it are taken by the popup and do not reach the views
	 * underneath: CoreActivity's onBlockTouch does just that.
	 */
	protected View.OnTouchListener gestureListener = onBlockTouch;
}
