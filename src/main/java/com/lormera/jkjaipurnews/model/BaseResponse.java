/*
 * Gives every answer model its status, message and the two image base URLs, plus the shared Gson
 * parse that each subclass's parseResponse calls with its own class. A body that cannot be read
 * still yields an instance, so callers test isStatus() instead of checking for null.
 */
package com.lormera.jkjaipurnews.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * What every answer of the news web service carries beside its data.
 */
public class BaseResponse
{
    private int status;
    private String message;
    @SerializedName("newsimageurl")
    private String newsImageURL;
    @SerializedName("editorimageurl")
    private String editorImageURL;

    protected static <T extends BaseResponse> T parse(String data, Class<T> type)
    {
        try
        {
            return new Gson().fromJson(data, type);
        }
        catch (JsonParseException e)
        {
            e.printStackTrace();
            // The empty instance keeps status at 0, so isStatus() is false; the cast is needed to
            // reach the private field through T.
            T model = new Gson().fromJson("{}", type);
            ((BaseResponse) model).message = "The server sent an answer that could not be read";
            return model;
        }
    }

    public boolean isStatus()
    {
        // Any other value counts as failure, including 0 when the key is absent.
        return status == 1;
    }

    public String getMessage()
    {
        return message;
    }

    public String getNewsImageURL()
    {
        return newsImageURL;
    }

    public String getEditorImageURL()
    {
        return editorImageURL;
    }
}
