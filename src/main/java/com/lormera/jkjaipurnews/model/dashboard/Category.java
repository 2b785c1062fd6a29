/*
 * One side-menu category read by Gson from the keys id, title and subcategory; the drawer lists it
 * with its subcategories indented beneath it.
 */
package com.lormera.jkjaipurnews.model.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Category
{
    @SerializedName("id")
    private int categoryId;
    @SerializedName("title")
    private String categoryTitle;
    @SerializedName("subcategory")
    private List<SubCategory> subCategoryList;

    public int getCategoryId()
    {
        return categoryId;
    }

    public String getCategoryTitle()
    {
        return categoryTitle;
    }

    public List<SubCategory> getSubCategoryList()
    {
        return subCategoryList;
    }
}
