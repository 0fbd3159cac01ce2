// Stand-in for the Google Mobile Ads class of the same name (the library is not available in this build).
// This is a stand-in, not the library: it has only what the app calls, and there is never an ad to show.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
