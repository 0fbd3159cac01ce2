/*
 * Holds the user's profile, the ids of notifications already read, and a cached EPG in one shared
 * instance. saveToPreference, loadPreference and clear map the profile and read ids to the default
 * SharedPreferences under fixed keys. getEPG fetches the EPG once and caches it. Each listener
 * queued by getEPG or setInformationCallback is called once, on the next result or error, and then
 * removed.
 */
package com.zalbeza.nationtv.live.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalbeza.nationtv.live.connection.HttpConnection;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountInformation {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AccountInformation instance = null;
	
	private String email, name;
	private String facebookId, facebookImage = "";
	private EPGItem epgItem;
	private AutoLoginItem autoLoginItem;
	private ArrayList<OnInformationListener> listeners = new ArrayList<AccountInformation.OnInformationListener>();
	
	private int unread = 0;
	/**
	 * Stored in preferences as a JSON array string under READ.
	 */
	private ArrayList<String> readId = new ArrayList<String>();

	public static final String UNREAD_COUNT = "unread";
	public static final String READ = "read";
	public static final String DEVICE_TOKEN = "GCM_TOKEN";
	
	private LoginResult loginResult;
	
	public ArrayList<String> getReadNotifications() {
		return readId;
	}
	
	/**
	 * Each call appends, even a duplicate id, and rewrites every stored field, not just the read
	 * list.
	 */
	public void updateReadId(Context context, String notificationId) {
		readId.add(notificationId);
		saveToPreference(context);
	}
	
	/**
	 * The listener is only called when a later getEPG finishes or finds the cache filled.
	 */
	public void setInformationCallback(OnInformationListener listener) {
		listeners.add(listener);
	}
	
	public interface OnInformationListener {
		public void onConnectionError(int error, String message);
		public void onEPGReady();
	}
	
	public static AccountInformation getInstance() {
		if (instance == null) {
			instance = new AccountInformation();
		}
		return instance;
	}
	
	public void setAutoLoginItem(AutoLoginItem item) {
		autoLoginItem = item;
	}
	
	public AutoLoginItem getAutoLoginItem() {
		return autoLoginItem;
	}

	/**
	 * Fields become empty strings rather than null, so isGuest reports true afterwards.
	 */
	public void clear(Context context) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		
		edit.remove("NAME");
		edit.remove("EMAIL");
		edit.remove("FB_ID");
		edit.remove("AVATAR");
		edit.remove(UNREAD_COUNT);
		edit.remove(READ);
		
		edit.commit();
		
		name = "";
		email = "";
		facebookId = "";
		facebookImage = "";
		unread = 0;
		readId = new ArrayList<String>();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	
	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	
	/**
	 * A null or empty email counts as a guest.
	 */
	public boolean isGuest() {
		return email == null || email.equals("");
	}

	public String getFacebookImage() {
		return facebookImage;
	}
	public void setFacebookImage(String facebookImage) {
		this.facebookImage = facebookImage;
	}
	
	public void saveToPreference(Context context) {
		
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString("NAME", name);
		edit.putString("EMAIL", email);
		edit.putString("FB_ID", facebookId);
		edit.putString("AVATAR", facebookImage);
		edit.putInt(UNREAD_COUNT, unread);
		// Example: read ids a and b are stored as ["a","b"].
		edit.putString(READ, new JSONArray(readId).toString());
		edit.commit();
	}
	
	public void loadPreference(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key keeps the current field value instead of overwriting it.
		name = sp.getString("NAME", name);
		email = sp.getString("EMAIL", email);
		facebookId = sp.getString("FB_ID", facebookId);
		facebookImage = sp.getString("AVATAR", facebookImage);
		try {
			// If the stored value is missing or is not a JSON array, the parse throws before
			// clear, so readId keeps its current contents.
			JSONArray array = new JSONArray(sp.getString(READ, ""));
			readId.clear();
			for (int i = 0; i < array.length(); i++) {
				try {
				readId.add(array.getString(i));
				} catch (JSONException ex) {
					
				}
			}
			
		} catch (JSONException e) {
			
		}
		unread = sp.getInt(UNREAD_COUNT, 0);
	}

	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}
	
	/**
	 * With a cached EPG, every queued listener is notified at once. Otherwise a request starts,
	 * and calls made before it answers each start their own request. If parsing fails, epgItem
	 * stays null but listeners still get onEPGReady, so they should check getEpgItem for null.
	 */
	public void getEPG(OnInformationListener informationListener) {
		listeners.add(informationListener);
		
		if (epgItem != null) {
			notifyListeners();
		} else {
			API api = new API();
			api.getEPG(new HttpConnection.OnConnectionListener() {
				@Override
				public void onReceiveResponse(HttpConnection connection) {
					try {
						epgItem = new EPGItem(connection.getResponse());
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						notifyListeners();
					}
				}

				@Override
				public void onConnectionError(int error, String message) {
					// epgItem stays null, so the next getEPG call tries the request again.
					notifyErrorListeners(error, message);
				}
			});
		}
	}
	
	// Each listener is told once: the ones told are dropped from the list first, so a listener
	// added meanwhile waits for the next result.
	private void notifyListeners() {
		ArrayList<OnInformationListener> told = new ArrayList<OnInformationListener>(listeners);
		listeners.removeAll(told);
		for (int i = 0; i < told.size(); i++) {
			told.get(i).onEPGReady();
		}
	}
	
	/**
	 * Same one-shot rule as notifyListeners: the listeners told of the error are removed before
	 * they are called.
	 */
	private void notifyErrorListeners(int error, String message) {
		ArrayList<OnInformationListener> told = new ArrayList<OnInformationListener>(listeners);
		listeners.removeAll(told);
		for (int i = 0; i < told.size(); i++) {
			told.get(i).onConnectionError(error, message);
		}
	}
	
	public EPGItem getEpgItem() {
		return epgItem;
	}
	
	public void setOnEpgReadyListener() {
		
	}
	

}
