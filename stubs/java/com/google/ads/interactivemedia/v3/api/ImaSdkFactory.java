// Stand-in for the Google IMA SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and there is never an ad to give.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {

	private static ImaSdkFactory instance;

	private ImaSdkFactory() {
	}

	public static synchronized ImaSdkFactory getInstance() {
		if (instance == null)
			instance = new ImaSdkFactory();
		return instance;
	}

	public AdsLoader createAdsLoader(Context context) {
		return new AdsLoader();
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	public CompanionAdSlot createCompanionAdSlot() {
		return new CompanionAdSlot();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}
}
