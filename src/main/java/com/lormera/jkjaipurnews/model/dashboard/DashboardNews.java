/*
 * The dashboard answer: three news lists under the keys slider, latest and video, plus the
 * BaseResponse fields. parseResponse goes through BaseResponse.parse, so an unreadable body gives
 * null lists and a failed status.
 */
package com.lormera.jkjaipurnews.model.dashboard;

import com.google.gson.annotations.SerializedName;
import com.lormera.jkjaipurnews.model.BaseResponse;
import com.lormera.jkjaipurnews.model.news.NewsModel;

import java.util.List;

public class DashboardNews extends BaseResponse
{
    @SerializedName("slider")
    private List<NewsModel> sliderNews;
    @SerializedName("latest")
    private List<NewsModel> latestNews;
    @SerializedName("video")
    private List<NewsModel> videoNews;

    public static DashboardNews parseResponse(String data)
    {
        return parse(data, DashboardNews.class);
    }

    public List<NewsModel> getSliderNews()
    {
        return sliderNews;
    }

    public List<NewsModel> getLatestNews()
    {
        return latestNews;
    }

    public List<NewsModel> getVideoNews()
    {
        return videoNews;
    }
}
