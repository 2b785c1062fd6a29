package com.lormera.jkjaipurnews.util;

/**
 * Addresses of the news web service, all built on one server address.
 */
public class Constant
{
    /** The news web service; the start and the tests point it at the port of the server they run. */
    public static String SERVER_URL = "http://127.0.0.1:8080/api/";

    public static String getLoginURL()
    {
        return SERVER_URL + "login";
    }

    public static String getRegistrationURL()
    {
        return SERVER_URL + "registration";
    }

    public static String getUpdateProfileURL()
    {
        return SERVER_URL + "update_profile";
    }

    public static String getAddNewsURL()
    {
        return SERVER_URL + "add_news";
    }

    public static String getGetAllNewsURL()
    {
        return SERVER_URL + "get_all_news";
    }

    public static String getEditorNewsURL()
    {
        return SERVER_URL + "editor_news";
    }

    public static String getGetEditorInfoURL()
    {
        return SERVER_URL + "editor_info";
    }

    public static String getDashboardDataURL()
    {
        return SERVER_URL + "dashboard";
    }

    public static String getSideMenuURL()
    {
        return SERVER_URL + "side_menu";
    }
}
