package com.lormera.jkjaipurnews.webconnect;

import com.androidquery.callback.AjaxStatus;

/**
 * Receives the body of a successful web service answer.
 */
public interface StringParser
{
    void onResponse(String data, AjaxStatus status);
}
