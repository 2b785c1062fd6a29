/*
 * Builds the form fields for each web service request as String-keyed maps whose keys are the
 * server's field names; JKNetworkInstance posts them. Sign-up and profile edit share
 * getProfileParams and differ only in how they add the image and id. getNewsParams builds on
 * getIDParams. Each call returns a new map.
 */
package com.lormera.jkjaipurnews.webconnect;

import org.json.JSONArray;

import java.io.File;
import java.util.HashMap;

/**
 * The parameters of each request to the news web service; a File value goes up as a multipart file.
 */
public class Mapping
{
    public HashMap<String, Object> getLoginParams(String email, String password)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    public HashMap<String, Object> getSignUpParams(String fullName, String email, String phone, String address, String fbLink, String twitterLink,
                                                   String linkedInLink, String googleLink, String description, String password, File image)
    {
        // The image key is added only when a picture was chosen, so a sign-up without one sends no
        // image field.
        HashMap<String, Object> params = getProfileParams(fullName, email, phone, address, fbLink, twitterLink, linkedInLink, googleLink, description, password);
        if (image != null)
        {
            params.put("image", image);
        }
        return params;
    }

    /** image is the new File, or the name of the current image. */
    public HashMap<String, Object> getEditProfileParams(String id, String fullName, String email, String phone, String address, String fbLink,
                                                        String twitterLink, String linkedInLink, String googleLink, String description, String password, Object image)
    {
        HashMap<String, Object> params = getProfileParams(fullName, email, phone, address, fbLink, twitterLink, linkedInLink, googleLink, description, password);
        params.put("id", id);
        // Unlike sign-up, id and image are always put, whatever value image holds.
        params.put("image", image);
        return params;
    }

    private HashMap<String, Object> getProfileParams(String fullName, String email, String phone, String address, String fbLink, String twitterLink,
                                                     String linkedInLink, String googleLink, String description, String password)
    {
        HashMap<String, Object> params = new HashMap<>();
        // The whole name goes into first_name.
        params.put("first_name", fullName);
        params.put("email", email);
        params.put("phone", phone);
        params.put("address", address);
        params.put("fb_link", fbLink);
        params.put("twitter_link", twitterLink);
        params.put("linkedin_link", linkedInLink);
        params.put("google_link", googleLink);
        params.put("description", description);
        // The password is sent with both sign-up and profile edit.
        params.put("password", password);
        return params;
    }

    public HashMap<String, Object> getUploadNews(String title, String userId, String categoryId, String subCategoryId, String video, String description,
                                                 JSONArray departments, JSONArray locations, File image)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("user_id", userId);
        params.put("cat_id", categoryId);
        params.put("sub_cat_id", subCategoryId);
        params.put("video", video);
        params.put("description", description);
        // The department and location lists go as JSON text, e.g. an array holding 2 and 5 is sent
        // as [2,5].
        params.put("department", departments.toString());
        params.put("location", locations.toString());
        if (image != null)
        {
            params.put("image", image);
        }
        return params;
    }

    public HashMap<String, Object> getNewsParams(String id, String tag, int offset)
    {
        // Builds on getIDParams, so the id key matches the plain id request.
        HashMap<String, Object> params = getIDParams(id);
        params.put("tag", tag);
        // The offset is sent as text, e.g. 20 becomes "20".
        params.put("offset", String.valueOf(offset));
        return params;
    }

    public HashMap<String, Object> getIDParams(String id)
    {
        HashMap<String, Object> params = new HashMap<>();
        // A fresh map on each call, so a caller such as getNewsParams can add keys without
        // affecting other requests.
        params.put("id", id);
        return params;
    }
}
