/*
 * Wraps one AQuery request. The constructor fixes the context and whether a progress dialog shows,
 * and each public method chooses GET or POST and a timeout before handing off to call. call builds
 * an AjaxCallback that closes the dialog, then passes the body on only for HTTP 200 with data;
 * otherwise it shows a toast with the status code and message.
 */
package com.lormera.jkjaipurnews.webconnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.AppController;

import java.util.HashMap;

/**
 * Calls the news web service through the app's AQuery instance and hands the body of a successful
 * answer to the StringParser; a failed call only tells the user.
 */
public class JKNetworkInstance
{
    private static final int TIMEOUT = 30 * 1000;
    /**
     * 300,000 ms, five minutes, against the 30,000 ms of TIMEOUT.
     */
    private static final int MAX_TIMEOUT = 5 * 60 * 1000;

    private final Context context;
    private final boolean showProgress;

    public JKNetworkInstance(Context context, boolean showProgress)
    {
        this.context = context;
        this.showProgress = showProgress;
    }

    public void callWSGET(String url, StringParser parser)
    {
        call(url, null, parser, TIMEOUT);
    }

    public void callWSPOST(String url, HashMap<String, Object> params, StringParser parser)
    {
        call(url, params, parser, TIMEOUT);
    }

    /** For uploads, which may take longer. */
    public void callWSPOSTMaxTime(String url, HashMap<String, Object> params, StringParser parser)
    {
        call(url, params, parser, MAX_TIMEOUT);
    }

    private void call(String url, HashMap<String, Object> params, final StringParser parser, int timeout)
    {
        final ProgressDialog progress = showProgress ? ProgressDialog.show(context, null, "Please wait...") : null;
        AjaxCallback<String> callback = new AjaxCallback<String>()
        {
            @Override
            public void callback(String url, String data, AjaxStatus status)
            {
                // Closed before either outcome is handled.
                if (progress != null && progress.isShowing())
                {
                    progress.dismiss();
                }
                // E.g. a 500 answer or a timeout ends in the toast, and the parser is not called.
                if (data != null && status.getCode() == 200)
                {
                    parser.onResponse(data, status);
                }
                else
                {
                    Toast.makeText(context, "Could not reach the news server (" + status.getCode() + " " + status.getMessage() + ")", Toast.LENGTH_LONG).show();
                }
            }
        };
        callback.url(url).type(String.class).timeout(timeout);
        // Setting a parameter map is what makes AQuery send a POST, with File values uploaded as
        // multipart; GET calls leave it unset.
        if (params != null)
        {
            callback.params(params);
        }
        AppController.getInstance().getWSInstance().ajax(callback);
    }
}
