/*
 * Shows an editor's profile and that editor's recent news as cards, for the editor id passed in
 * the "editorId" extra. onCreate starts a POST for the editor's details. Only when that succeeds
 * does it store the editor in the model field, fill the header views and send a second POST for
 * the news, which settingUpLatestNews inflates into cards. The model and editorName fields must be
 * set by the first response before the cards are built, because the "View more" link reads them.
 * Each card sends taps to the news detail, the video player, an image dialog or another editor
 * page, handing the chosen object over as a sticky EventBus event.
 */
package com.lormera.jkjaipurnews.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.model.editor.EditorModel;
import com.lormera.jkjaipurnews.model.news.NewsImage;
import com.lormera.jkjaipurnews.model.news.NewsListing;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.util.AppUtil;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.Mapping;
import com.lormera.jkjaipurnews.webconnect.StringParser;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class EditorInfo extends BaseActivity {

    /**
     * First name of the editor, set in setLayout and used in the "View more news by" label; inside
     * the card loop a local TextView with the same name hides this field.
     */
    private String editorName;
    /**
     * Editor from the last successful details response; the "View more" click handler reads its id
     * and first name and posts it, so it stays null until getEditorInfo succeeds.
     */
    private EditorModel model;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // There is no fallback when the extra is absent; whatever getStringExtra returns goes
        // straight into the request parameters.
        final String id = getIntent().getStringExtra("editorId");
        getEditorInfo(id);
    }

    /**
     * The news request is chained inside the success branch, so the two calls always run in order,
     * and a failed details call shows the server-error dialog and never loads any news.
     */
    private void getEditorInfo(final String id) {
        new JKNetworkInstance(context, true).callWSPOST(Constant.getGetEditorInfoURL(), new Mapping().getIDParams(id), new StringParser() {
            @Override
            public void onResponse(String jsonString, AjaxStatus status) {
                // Fully qualified because the simple name EditorInfo here means this activity, not
                // the response model.
                final com.lormera.jkjaipurnews.model.editor.EditorInfo model = com.lormera.jkjaipurnews.model.editor.EditorInfo.parseResponse(jsonString);
                if (model.isStatus()) {
                    // The outer-class qualifier is needed to store into the field, since the local
                    // variable named model shadows it here.
                    EditorInfo.this.model = model.getEditorModel();
                    setLayout(model.getEditorModel(), model.getEditorImageURL());
                    getEditorLastTopTenNews(id);
                } else {
                    showSimpleDialog(context, getString(R.string.server_error), model.getMessage());
                }

            }
        });
    }

    /**
     * Requests the news list for the same id, with the literal "editor" and 0 as the other
     * parameters, then builds the cards from the parsed list and its image URL prefix.
     */
    private void getEditorLastTopTenNews(final String id) {
        new JKNetworkInstance(context, true).callWSPOST(Constant.getGetAllNewsURL(), new Mapping().getNewsParams(id, "editor", 0), new StringParser() {
            @Override
            public void onResponse(String jsonString, AjaxStatus status) {
                final NewsListing model = NewsListing.parseResponse(jsonString);
                if (model.isStatus()) {
                    // The cast requires getNewsModelList to return an ArrayList at runtime; any
                    // other List type throws ClassCastException here.
                    settingUpLatestNews((ArrayList<NewsModel>) model.getNewsModelList(), model.getNewsImageURL());
                } else {
                    showSimpleDialog(context, getString(R.string.server_error), model.getMessage());
                }

            }
        });
    }

    private void setLayout(EditorModel model, String imageURL){
        editorName = model.getFirstName();
        ((TextView)findViewById(R.id.editorNameBottom)).setText("Editor : "+model.getFirstName()+" "+model.getLastName());
        ((TextView)findViewById(R.id.editorLocation)).setText(model.getLocation());
        ((TextView)findViewById(R.id.editorInfo)).setText(model.getDescription());
        ((TextView)findViewById(R.id.newsTitle)).setText("News By "+model.getFirstName()+" "+model.getLastName());
        ImageView pic = (ImageView) findViewById(R.id.editorPic);
        // The image URL is the response prefix joined directly to the file name with no separator,
        // so the prefix must already end where the name begins.
        ImageLoader.getInstance().displayImage(imageURL + model.getProfileImage(), pic);
    }

    private void settingUpLatestNews(final ArrayList<NewsModel> newsModelArrayList, final String newsImagePrefixURL){
        // The link is set up only for 10 or more items (size above 9); with exactly 9 it keeps its
        // layout default visibility and gets no click handler.
        if(newsModelArrayList.size() > 9 ) {
            ((TextView) findViewById(R.id.viewAllNews)).setText("View more news by " + editorName);
            findViewById(R.id.viewAllNews).setVisibility(View.VISIBLE);
            findViewById(R.id.viewAllNews).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor is posted sticky before the activity starts so the new screen can
                    // read it after creation; the extras carry the first name, id, tag 7 and
                    // offset 10.
                    EventBus.getDefault().postSticky(model);
                    final Intent i = new Intent(context, NewsListActivity.class);
                    i.putExtra("title", model.getFirstName());
                    i.putExtra("id", model.getId());
                    i.putExtra("tag", 7);
                    i.putExtra("offset", 10);
                    startActivity(i);
                }
            });
        }
        LinearLayout parentView = (LinearLayout) findViewById(R.id.latestNewsInflateView);
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared first, so a repeated response replaces the cards instead of appending a second
        // set.
        parentView.removeAllViews();

        for (int i = 0; i < newsModelArrayList.size(); i++) {
            // Inflated with a null parent, so the item root's layout parameters are dropped and
            // addView later gives it the container's defaults.
            final View view = layoutInflater.inflate(R.layout.item_view_dashboard, null);
            final ImageView newsImage = (ImageView) view.findViewById(R.id.newsImage);
            final TextView titleOfNews = (TextView) view.findViewById(R.id.titleOfNews);
            final TextView contentOfNews = (TextView) view.findViewById(R.id.contentOfNews);
            final TextView createdDate = (TextView) view.findViewById(R.id.createdDate);
            final TextView editorName = (TextView) view.findViewById(R.id.editorName);
            final TextView watchVideoNow = (TextView) view.findViewById(R.id.watchVideoNow);

            titleOfNews.setText(newsModelArrayList.get(i).getTitle());
            contentOfNews.setText(newsModelArrayList.get(i).getDescription());
            try {
                // Reparses the stored yyyy-MM-dd HH:mm:ss timestamp and shows it as dd MMM, yyyy
                // HH:mm in the US locale; if parsing fails the stack trace is printed and the date
                // view keeps its layout text.
                createdDate.setText(AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(newsModelArrayList.get(i).getCreatedOn()), new SimpleDateFormat("dd MMM, yyyy HH:mm", Locale.US)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // This editorName is the card's TextView, not the field.
            editorName.setText(newsModelArrayList.get(i).getPublishedBy());

            // The tag carries the item to the card click handler below, so that handler does not
            // depend on the loop index.
            view.setTag(newsModelArrayList.get(i));

            // Cards without video hide the watch label and use the item's stored images instead of
            // a thumbnail.
            if(!hasVideoContent(newsModelArrayList.get(i))){
                watchVideoNow.setVisibility(View.GONE);
                // Show the first non-empty image; without one the image stays unclickable
                for (NewsImage obj : newsModelArrayList.get(i).getNewsImageList()) {
                    if (!TextUtils.isEmpty(obj.getImage())) {
                        ImageLoader.getInstance().displayImage(newsImagePrefixURL + obj.getImage(), newsImage);
                        // The full URL is kept on the view so the click listener reads it from v
                        // rather than from the loop variable.
                        newsImage.setTag(newsImagePrefixURL+obj.getImage());
                        newsImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AppUtil().showImageInDialog(context, null , (String) v.getTag(), ImageLoader.getInstance());
                            }
                        });
                        break;
                    }
                }

            }
            else {
                // Video cards show a thumbnail from getYouTubeThumbnailURL; tapping the image
                // opens that thumbnail in the dialog, while tapping elsewhere on the card opens
                // the player.
                watchVideoNow.setVisibility(View.VISIBLE);
                String imageURL = getYouTubeThumbnailURL(newsModelArrayList.get(i));
                ImageLoader.getInstance().displayImage(imageURL, newsImage);
                newsImage.setTag(imageURL);
                newsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AppUtil().showImageInDialog(context, null , (String) v.getTag(), ImageLoader.getInstance());
                    }
                });
            }

            // The dashboard item's watch button is always hidden on this screen.
            view.findViewById(R.id.watchNowButton).setVisibility(View.GONE);

            // Tapping the publisher name opens that editor's page, which can be another instance
            // of this screen.
            editorName.setTag(newsModelArrayList.get(i).getPublisherId());
            editorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirectToEditorPage(EditorInfo.this, (String) v.getTag(), true);
                }
            });

            // Both branches post the tapped item as a sticky event before starting the next
            // screen; only the target activity differs.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsModel model = (NewsModel) v.getTag();
                    if(hasVideoContent(model)){
                        EventBus.getDefault().postSticky(model);
                        startActivity(new Intent(context, PlayerViewDemoActivity1.class));
                    }
                    else {
                        EventBus.getDefault().postSticky(model);
                        startActivity(new Intent(context, NewsDetail.class));
                    }
                }
            });
            parentView.addView(view);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

}
