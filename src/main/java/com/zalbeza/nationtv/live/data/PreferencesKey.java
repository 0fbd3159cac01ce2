/*
 * String key names kept in one place for stored preference values.
 */
package com.zalbeza.nationtv.live.data;

public class PreferencesKey {
    public static final String PREF_NAME = "p_name";
    public static final String PREF_EMAIL = "p_email";
    public static final String LOGGED_IN = "logged_in";
    public static final String CATEGORY ="categories";

}
