/*
 * One editor's profile inside EditorInfo. The fields id, location and description use their own
 * names as JSON keys, while first_name, last_name and image_path are mapped by annotation. Every
 * value, the id included, arrives as a string.
 */
package com.lormera.jkjaipurnews.model.editor;

import com.google.gson.annotations.SerializedName;

public class EditorModel
{
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String location;
    private String description;
    @SerializedName("image_path")
    private String profileImage;

    public String getId()
    {
        return id;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getLocation()
    {
        return location;
    }

    public String getDescription()
    {
        return description;
    }

    public String getProfileImage()
    {
        return profileImage;
    }
}
