// Stand-in for the Google IMA SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and there is never an ad to give.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
	}

	private final List<AdErrorEvent.AdErrorListener> adErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

	AdsLoader() {
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		adErrorListeners.add(listener);
	}

	/** There is never an ad to load, so the listener is never called and need not be kept. */
	public void addAdsLoadedListener(AdsLoadedListener listener) {
	}

	/**
	 * There is no ad to give, so every request is answered, later on the main thread, with an ad
	 * error to the registered AdErrorListeners. The AdsLoadedListeners are never called.
	 */
	public void requestAds(AdsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdErrorEvent event = new AdErrorEvent();
				for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(adErrorListeners))
					listener.onAdError(event);
			}
		});
	}
}
