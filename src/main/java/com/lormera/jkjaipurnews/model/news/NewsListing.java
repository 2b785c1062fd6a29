/*
 * One page of news items read from the key data; an unreadable body gives a null list and a failed
 * status.
 */
package com.lormera.jkjaipurnews.model.news;

import com.google.gson.annotations.SerializedName;
import com.lormera.jkjaipurnews.model.BaseResponse;

import java.util.List;

public class NewsListing extends BaseResponse
{
    @SerializedName("data")
    private List<NewsModel> newsModelList;

    public static NewsListing parseResponse(String data)
    {
        return parse(data, NewsListing.class);
    }

    public List<NewsModel> getNewsModelList()
    {
        return newsModelList;
    }
}
