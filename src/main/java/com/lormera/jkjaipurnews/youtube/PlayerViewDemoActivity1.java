/*
 * Shows one news video. It takes the NewsModel most recently posted sticky on the default
 * EventBus, fills the title bar and text views from it, and reformats its creation time. It then
 * loads the YouTube embed page for the item's video id into a WebView.
 */
package com.lormera.jkjaipurnews.youtube;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.activity.BaseActivity;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays the YouTube video of the sticky NewsModel in a WebView from its embed address, with the
 * item's text below.
 */
public class PlayerViewDemoActivity1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A sticky event stays after delivery, so this reads whichever NewsModel was posted last.
        NewsModel model = EventBus.getDefault().getStickyEvent(NewsModel.class);
        setTitle(model.getTitle());
        ((TextView) findViewById(R.id.newsTitle)).setText(model.getTitle());
        ((TextView) findViewById(R.id.newsContent)).setText(model.getDescription());
        ((TextView) findViewById(R.id.editorName)).setText(model.getPublishedBy());
        // Turns "yyyy-MM-dd HH:mm:ss" text into "dd MMM, yyyy HH:mm"; Locale.US keeps month names
        // in English. If parsing fails, the date view keeps its layout text.
        try {
            ((TextView) findViewById(R.id.createdDate)).setText(AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(model.getCreatedOn()), new SimpleDateFormat("dd MMM, yyyy HH:mm", Locale.US)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // The embed player needs JavaScript, and the WebChromeClient lets the page play its video.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + getYouTubeVideoId(model));
    }
}
