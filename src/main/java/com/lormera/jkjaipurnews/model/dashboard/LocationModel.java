/*
 * One location from the side-menu answer, read from the keys id and title; the drawer lists it
 * under tag 3.
 */
package com.lormera.jkjaipurnews.model.dashboard;

import com.google.gson.annotations.SerializedName;

public class LocationModel
{
    @SerializedName("id")
    private int locationId;
    @SerializedName("title")
    private String locationTitle;

    public int getLocationId()
    {
        return locationId;
    }

    public String getLocationTitle()
    {
        return locationTitle;
    }
}
