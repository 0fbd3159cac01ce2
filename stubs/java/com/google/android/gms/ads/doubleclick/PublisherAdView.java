// Stand-in for the Google Mobile Ads class of the same name (the library is not available in this build).
// This is a stand-in, not the library: it has only what the app calls, and there is never an ad to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A banner slot that stays empty: there is no ad to load into it. */
public class PublisherAdView extends View {

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Does nothing: there is no ad to give. */
	public void loadAd(PublisherAdRequest adRequest) {
	}

	/** Does nothing: no ad was loaded, so nothing is held. */
	public void destroy() {
	}
}
