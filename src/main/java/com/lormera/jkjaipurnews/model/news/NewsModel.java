/*
 * One news item as Gson reads it from the service; dashboard lists and news listings hold it. The
 * video screen takes it as a sticky event and shows its title, description, publisher and creation
 * time.
 */
package com.lormera.jkjaipurnews.model.news;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsModel
{
    /**
     * Ids are kept as strings, the same type the request builders in Mapping take.
     */
    @SerializedName("id")
    private String newsId;
    private String title;
    private String description;
    private String video;
    /** "yyyy-MM-dd HH:mm:ss" */
    @SerializedName("created_on")
    private String createdOn;
    @SerializedName("published_by")
    private String publishedBy;
    @SerializedName("publisher_id")
    private String publisherId;
    /**
     * A list of objects, each carrying its own image key, not a list of plain strings.
     */
    @SerializedName("images")
    private List<NewsImage> newsImageList;
    @SerializedName("is_slider")
    private boolean slider;
    @SerializedName("publication_status")
    private String publicationStatus;

    public String getNewsId()
    {
        return newsId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getVideo()
    {
        return video;
    }

    public String getCreatedOn()
    {
        return createdOn;
    }

    public String getPublishedBy()
    {
        return publishedBy;
    }

    public String getPublisherId()
    {
        return publisherId;
    }

    public List<NewsImage> getNewsImageList()
    {
        return newsImageList;
    }

    public boolean isSlider()
    {
        return slider;
    }

    public String getPublicationStatus()
    {
        return publicationStatus;
    }
}
