/*
 * One department from the side-menu answer, read from the keys id and title; the drawer lists it
 * under tag 4.
 */
package com.lormera.jkjaipurnews.model.dashboard;

import com.google.gson.annotations.SerializedName;

public class DepartmentModel
{
    @SerializedName("id")
    private int departmentId;
    @SerializedName("title")
    private String departmentTitle;

    public int getDepartmentId()
    {
        return departmentId;
    }

    public String getDepartmentTitle()
    {
        return departmentTitle;
    }
}
