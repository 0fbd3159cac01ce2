/*
 * Builds the URLs of the app's web services and starts HTTP requests through HttpConnection. Most
 * getters just join a base domain with an endpoint path, and some add query parameters. The
 * content-list methods build a query URL and fetch it. They parse the JSON array response into
 * RelateContentItem objects and hand the list to an OnContentListListener. On a connection error
 * the listener gets an empty list. The static helpers send the device token and fetch
 * notifications, passing the raw response to the caller's listener.
 */
package com.zalbeza.nationtv.live.data;

import android.os.Build;

import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.zalbeza.nationtv.live.core.CoreActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class API  {
	public static final String CONTENT_ID = "content_id";
	public static final String CONTENT_LASTEST = "lastest";
	public static final String CONTENT_TYPE = "content_type";
	
	public static final String RELATED_ID = "related_id";
	public static final String RELATED_KEYWORD = "keyword";
	public static final int RELATE_LIMIT = 6;
	
	public static final int DEFAULT_LIMIT = 8;
	public static final int SEARCH_LIMIT = 15;
	
	private String domainName = "http://portal.example/";
	private String cmsDomainName = "http://cms.mobile-backend.example/";
	private String kCenterNation = "http://kcenter.mobile-backend.example/";
	
	private String userRegisterAPI = "User/User_register.php";
	private String userLoginAPI = "User/User_login.php";
	
	private String newsCategoryAPI = "main/api/mobile_api/news_category";
	private String userAutoLoginAPI = "User/User_autologin.php";
	/**
	 * Instance initializers run top to bottom, and these concatenations need the domain fields
	 * declared above them, so the declarations must keep that order.
	 */
	private String liveChannelAPI = cmsDomainName + "ntv_chlink.php";
	private String epgAPI = "main/api/mobile_api/epg";
	private String programDetailAPI = "program_detail.php";
	private String contentDetailAPI = "data_detail.php";
	/**
	 * Ends with "keyword=", so callers append the URL-encoded keyword directly.
	 */
	private String relateContentAPI = kCenterNation + "relate.php?keyword=";
	
	private String ratingAPI = cmsDomainName + "ntv_ans.php";
	
	private String nationBoardAPI = cmsDomainName + "ntv_post_fetch.php";
	private String postReplyAPI = cmsDomainName + "ntv_post_message.php";
	private String createBoardAPI = cmsDomainName + "ntv_post_insert.php";
	
	private String questionaireAPI = cmsDomainName + "ntv_quiz_check.php";
	
	private String twitterFeedAPI = cmsDomainName + "ntv_tweet_feed.php";
	
	private ArrayList<OnGetEPGListener> listeners = new ArrayList<OnGetEPGListener>();
	private boolean isGettingEPG = false;
	
	public static final String LOGGED_IN = "logged_in";
	public static final String EPG = "epg";
	public static final String TYPE = "content_type";
	public static final String PREF_EMAIL = "p_email";
	public static final String PREF_NAME = "p_name";
	public static final String PAUSE_WHEN_READY = "pause_when_ready";
	
	public static final String NOTIFICATION_ID = "notification_id";
	
	/**
	 * Content type codes used by getContentList and getRelateContentAPI.
	 */
	public static final int NEWS = 0, PROGRAM = 1, RELATED_NEWS = 2;
	/**
	 * Quality codes used by getLiveChannel.
	 */
	public static final int LIVE_HIGH  = 0, LIVE_MEDIUM = 1;
	
	public static String CATEGORY = "categories";
		
	
	/**
	 * Posts form fields: device_type is "P" for a phone and "T" otherwise, and device_name is the
	 * device model. The response goes to the caller's listener unparsed.
	 */
	public static void postRegisterToken(String channelId, boolean phone, HttpConnection.OnConnectionListener listener) {
		String server_url = "http://cms.mobile-backend.example/admin/Nation/appservice/device_token.php";
		
		HttpConnection connection = new HttpConnection();
		connection.addParameter("device_token", channelId);
		connection.addParameter("device_os", "ANDROID");
		
		connection.addParameter("device_type", ((phone) ? "P" : "T"));
		connection.addParameter("device_name", android.os.Build.MODEL);

		connection.setOnConnectionListener(listener);
		connection.post(server_url);
	}
	
	public String getUserRegister() {
		return cmsDomainName + userRegisterAPI;
	}
	
	public String getUserLogin() {
		return cmsDomainName + userLoginAPI;
	}
	
	
	public String getUserAutoLogin() {
		return cmsDomainName + userAutoLoginAPI;
	}
	
	public String getProgramDetail(String id) {
		return cmsDomainName + programDetailAPI + "?id="+  id;
	}
	
	public String getNationBoard() {
		return nationBoardAPI;
	}
	
	public String getPostReplyMessage() {
		return postReplyAPI;
	}
	
	public String getCreateBoard() {
		return createBoardAPI;
	}
	
	public String getQuestionaire() {
		return questionaireAPI;
	}
	
	public String getTwitterFeed() {
		return twitterFeedAPI;
	}
	
	/**
	 * Any value other than LIVE_HIGH, including LIVE_MEDIUM, asks for quality M.
	 */
	public String getLiveChannel(int quality) {
		if (quality == LIVE_HIGH) {
			return liveChannelAPI + "?quality=H";
		} 
		return liveChannelAPI + "?quality=M";
	}
	
	public String getNewsCategoryAPI() {
		return domainName + newsCategoryAPI;
	}
	
	protected String getEPGAPI() {
		return domainName + epgAPI;
	}
	

	public void getEPG(HttpConnection.OnConnectionListener listener) {
		String url = new API().getEPGAPI();
		HttpConnection connection = new HttpConnection();
		connection.setOnConnectionListener(listener);

		connection.get(url);
	}
	
	public interface OnContentListListener {
		public void onReceivedContentList(ArrayList<RelateContentItem> list);
	}
	
	public interface OnGetEPGListener {
		public void onReceivedEPG(EPGItem item);
	}
	
	/**
	 * Shortcut for the first page, newest first, with DEFAULT_LIMIT items.
	 */
	public void getContentList(CoreActivity context, int type, final String categories, OnContentListListener listener) {
		getContentList(context, type, categories, "lastest", 1, API.DEFAULT_LIMIT, listener);
	}
	
	public String getRating() {
		return ratingAPI;
	}
	
	/**
	 * Maps NEWS to "news" and PROGRAM to "program", and passes categories through as the id. The
	 * fixed order "lastest" and DEFAULT_LIMIT replace the order and limit arguments. Any other
	 * type starts no request, so the listener is never called.
	 */
	public void getContentList(CoreActivity context, int type, final String categories, 
			final String order, final int start, final int limit, OnContentListListener listener) {
		switch (type) {
		case NEWS:
			getContentList(context, "news", categories, "lastest", start, API.DEFAULT_LIMIT, listener);
			break;
		case PROGRAM:
			getContentList(context, "program", categories, "lastest", start, API.DEFAULT_LIMIT, listener);
			break;
		}
	}
	

	public void getContentList(CoreActivity context, final String contentType, final String contentID, 
			final String order, final int page, final int limit, OnContentListListener listener) {
		// Values are joined without URL encoding. Example: ("news", "12", "lastest", 1, 8) gives
		// data_list.php?type=news&id=12&order=lastest&page=1&per_page=8.
		String url = "http://cms.mobile-backend.example/data_list.php?type=" + contentType + "&id=" + contentID 
				+ "&order="+ order+ "&page=" + page + "&per_page=" + limit;
		
		getContentList(url, listener);
	}

	/**
	 * The keyword is UTF-8 URL-encoded, and every Java platform supports UTF-8. The result count
	 * is fixed at 5.
	 */
	public void getContentListByRelated(CoreActivity context, final String keyword, OnContentListListener listener) {
		String url = kCenterNation + "relate.php?keyword=";
		try {
			url += URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url += "&limit=5";
		getContentList(url, listener);
	}
	
	/**
	 * Calls the listener exactly once per request, with a list that is never null.
	 */
	public void getContentList(final String url, final OnContentListListener listener) {
		HttpConnection connection = new HttpConnection();
		connection.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
			
			@Override
			public void onReceiveResponse(HttpConnection connection) {
				ArrayList<RelateContentItem> values = new ArrayList<RelateContentItem>();
				try {
				
					// Every element must be a JSON object. If one fails to parse, the loop stops,
					// and the finally block hands over the items parsed so far, possibly none.
					JSONArray arr = new JSONArray(connection.getResponse());
					for (int i = 0; i < arr.length(); i++) {
						values.add(new RelateContentItem(arr.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (listener != null) {
						listener.onReceivedContentList(values);
					}
				}
			}

			@Override
			public void onConnectionError(int error, String message) {
				// A failed request hands an empty list, so the caller stops waiting.
				if (listener != null) {
					listener.onReceivedContentList(new ArrayList<RelateContentItem>());
				}
			}
			
		});
		
		connection.get(url);
	}
	
	public String getContentDetailAPI(String contentId) {
		return cmsDomainName + contentDetailAPI + "?id=" + contentId;
	}
	
	public void getRelateContentAPI(CoreActivity context, String keyword, int limit, OnContentListListener listener) {
		String url = relateContentAPI;
		try {
			url += URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// app=1 and the caller's limit come after the encoded keyword.
		url += "&app=1&limit=" + limit;
		
		getRelatedWithUrl(context,  url, listener);
	}
	
	/**
	 * Any type other than NEWS maps to "program". Example: NEWS, id "42", limit 6 gives
	 * data_api.php?type=news&id=42&order=lastest&page=1&per_page=6&format=json.
	 */
	public void getRelateContentAPI(CoreActivity context, int type, String contentId, int limit, OnContentListListener listener) {
		String url = "http://cms.mobile-backend.example/data_api.php?";
		url += "type=" + ((type == NEWS) ? "news" : "program"); 
		url += "&id=" + contentId; 
		url += "&order=lastest&page=1&per_page=" + limit +  "&format=json";
		
		getRelatedWithUrl(context, url, listener);
	}
	
	/**
	 * Unlike getContentList(url, listener), a bad element is skipped and the rest are kept. A
	 * response that is not a JSON array yields an empty list.
	 */
	public void getRelatedWithUrl(CoreActivity context, String url, final OnContentListListener listener) {
		HttpConnection connection = new HttpConnection();
		connection.setOnConnectionListener(new HttpConnection.OnConnectionListener() {
			
			@Override
			public void onReceiveResponse(HttpConnection connection) {
				String response = connection.getResponse();
				
				
				ArrayList<RelateContentItem> relates = new ArrayList<RelateContentItem>();
				JSONArray array = new JSONArray();
				try {
					array = new JSONArray(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject value;
					try {
						// Reading each element as a string and parsing it again accepts both
						// object elements and strings that hold a JSON object.
						value = new JSONObject(array.getString(i));
						relates.add(new RelateContentItem(value));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				
				if (listener != null) {
					listener.onReceivedContentList(relates);
				}
			}

			@Override
			public void onConnectionError(int error, String message) {
				// A failed request hands an empty list, so the caller stops waiting.
				if (listener != null) {
					listener.onReceivedContentList(new ArrayList<RelateContentItem>());
				}
			}
			
		});
		
		connection.get(url);
	}
	
	/**
	 * Passes the raw response to the caller's listener; parsing is left to the caller.
	 */
	public static void getNotification(HttpConnection.OnConnectionListener listener) {
		String url = "http://www.portal.example/main/api/mobile_api/notification_news";
		HttpConnection connection = new HttpConnection();
		connection.setOnConnectionListener(listener);
		connection.get(url);
	}
	
}
