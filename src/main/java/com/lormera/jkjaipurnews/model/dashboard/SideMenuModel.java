/*
 * The side-menu answer: three lists under the keys category, department and location, plus the
 * BaseResponse fields. NavigationDrawerActivity keeps it on AppController and builds the drawer
 * from it. An unreadable body gives null lists with a failed status.
 */
package com.lormera.jkjaipurnews.model.dashboard;

import com.google.gson.annotations.SerializedName;
import com.lormera.jkjaipurnews.model.BaseResponse;

import java.util.List;

public class SideMenuModel extends BaseResponse
{
    @SerializedName("category")
    private List<Category> categoryList;
    @SerializedName("department")
    private List<DepartmentModel> departmentModelList;
    @SerializedName("location")
    private List<LocationModel> locationModelList;

    public static SideMenuModel parseResponse(String data)
    {
        return parse(data, SideMenuModel.class);
    }

    public List<Category> getCategoryList()
    {
        return categoryList;
    }

    public List<DepartmentModel> getDepartmentModelList()
    {
        return departmentModelList;
    }

    public List<LocationModel> getLocationModelList()
    {
        return locationModelList;
    }
}
