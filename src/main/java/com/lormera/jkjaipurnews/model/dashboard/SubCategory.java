/*
 * One subcategory inside a Category, read from id and title; the drawer shows it with an indent
 * prefix and lists it under tag 2.
 */
package com.lormera.jkjaipurnews.model.dashboard;

import com.google.gson.annotations.SerializedName;

public class SubCategory
{
    @SerializedName("id")
    private int subCategoryId;
    @SerializedName("title")
    private String subCategoryTitle;

    public int getSubCategoryId()
    {
        return subCategoryId;
    }

    public String getSubCategoryTitle()
    {
        return subCategoryTitle;
    }
}
