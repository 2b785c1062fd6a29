/*
 * One image entry of a news item, read from the key image.
 */
package com.lormera.jkjaipurnews.model.news;

public class NewsImage
{
    private String image;

    public String getImage()
    {
        return image;
    }
}
