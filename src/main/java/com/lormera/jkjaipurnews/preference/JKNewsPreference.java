/*
 * Keeps one SharedPreferences file, private to the app, behind a singleton. init must run once
 * with a Context before getInstance returns anything but null. The String constants are the keys
 * the rest of the app reads and writes through the string and boolean getters and savers.
 */
package com.lormera.jkjaipurnews.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved session of the logged-in editor and the image base URLs, kept in SharedPreferences.
 */
public class JKNewsPreference
{
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PASSWORD = "user_password";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_ADDRESS = "user_address";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_DESCRIPTION = "user_description";
    public static final String FB_LINK = "fb_link";
    public static final String TWIITER_LINK = "twitter_link";
    public static final String LINKEDIN_LINK = "linkedin_link";
    public static final String GOOGLE_LINK = "google_link";
    public static final String OTP_CODE = "otp_code";
    public static final String EDITOR_IMAGE_PATH = "editor_image_path";
    public static final String NEWS_IMAGE_PATH = "news_image_path";

    /**
     * Replaced on every call to init.
     */
    private static JKNewsPreference instance;
    private final SharedPreferences preferences;

    private JKNewsPreference(Context context)
    {
        preferences = context.getSharedPreferences("jk_news_preference", Context.MODE_PRIVATE);
    }

    public static void init(Context context)
    {
        instance = new JKNewsPreference(context);
    }

    public static JKNewsPreference getInstance()
    {
        return instance;
    }

    public String getStringValue(String key)
    {
        // An absent key reads as the empty string.
        return preferences.getString(key, "");
    }

    public void saveStringValue(String key, String value)
    {
        // apply updates the in-memory values at once and writes to disk in the background,
        // reporting no failure.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key)
    {
        // An absent key reads as false, so after clearPreference IS_LOGGED_IN is false.
        return preferences.getBoolean(key, false);
    }

    public void saveBooleanValue(String key, boolean value)
    {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clearPreference()
    {
        // Removes every key, session values and image paths alike.
        preferences.edit().clear().apply();
    }
}
