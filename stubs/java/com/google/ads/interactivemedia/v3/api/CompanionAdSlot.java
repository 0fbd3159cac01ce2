// Stand-in for the Google IMA SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and there is never an ad to give.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class CompanionAdSlot {

	private ViewGroup container;
	private int width;
	private int height;

	CompanionAdSlot() {
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
