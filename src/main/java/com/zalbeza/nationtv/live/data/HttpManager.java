package com.zalbeza.nationtv.live.data;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the app, on the CMS backend, and the HttpService made from it.
 */
public class HttpManager {
	/**
	 * The CMS base URL: the same value as API's cmsDomainName, which API keeps private.
	 */
	private static final String BASE_URL = "http://cms.mobile-backend.example/";

	private static HttpManager instance;

	private final HttpService service;

	private HttpManager() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		service = retrofit.create(HttpService.class);
	}

	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	public HttpService getService() {
		return service;
	}
}
