// Stand-in for the Google IMA SDK class of the same name (the SDK is not available in this build).
// This is a stand-in, not the SDK: it has only what the app calls, and there is never an ad to give.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public class AdDisplayContainer {

	private VideoAdPlayer player;
	private ViewGroup adContainer;
	private Collection<CompanionAdSlot> companionSlots;

	AdDisplayContainer() {
	}

	public void setPlayer(VideoAdPlayer player) {
		this.player = player;
	}

	public void setAdContainer(ViewGroup adContainer) {
		this.adContainer = adContainer;
	}

	public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
		this.companionSlots = companionSlots;
	}
}
