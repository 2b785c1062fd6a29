/*
 * The answer holding one editor's profile under the capitalised key Info; an unreadable body gives
 * a null editor and isStatus() false.
 */
package com.lormera.jkjaipurnews.model.editor;

import com.google.gson.annotations.SerializedName;
import com.lormera.jkjaipurnews.model.BaseResponse;

public class EditorInfo extends BaseResponse
{
    @SerializedName("Info")
    private EditorModel editorModel;

    public static EditorInfo parseResponse(String data)
    {
        return parse(data, EditorInfo.class);
    }

    public EditorModel getEditorModel()
    {
        return editorModel;
    }
}
