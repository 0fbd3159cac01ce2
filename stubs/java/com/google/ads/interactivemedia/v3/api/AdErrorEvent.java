// Stand-in for the Google IMA SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and there is never an ad to give.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

	public interface AdErrorListener {
		void onAdError(AdErrorEvent adErrorEvent);
	}
}
