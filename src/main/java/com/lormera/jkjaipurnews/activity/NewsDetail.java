/*
 * Shows one news item, handed over as a sticky EventBus NewsModel, with its images in an
 * auto-advancing ViewPager and the publisher's profile below. onCreate must read the sticky event
 * first, because every view setup and click handler dereferences model. It then fills the title,
 * body, date and publisher, loads the slider, and POSTs for the publisher's details, filling the
 * editor section when the response succeeds. The options menu adds a share action that builds a
 * text summary from the same model.
 */
package com.lormera.jkjaipurnews.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.adapter.CustomAdapterForNewsDetail;
import com.lormera.jkjaipurnews.model.editor.EditorModel;
import com.lormera.jkjaipurnews.model.news.NewsImage;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.util.AppUtil;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.Mapping;
import com.lormera.jkjaipurnews.webconnect.StringParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class NewsDetail extends BaseActivity {

    Timer timer;
    /**
     * Index the next auto-scroll tick moves to; it wraps to 0 when it reaches NUM_PAGES.
     */
    int currentPage = 0;
    ViewPager viewPager;
    /**
     * Starts at 4 but is replaced by the number of slider pages in setSliderData before the timer
     * first fires.
     */
    int NUM_PAGES = 4;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    /**
     * Interval between slider advances after the initial delay.
     */
    final long PERIOD_MS = 3000;
    private NewsModel model;
    private CustomAdapterForNewsDetail adapter;
    private String newsImagePrefixURL;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // Requires the caller to have posted a NewsModel sticky; without one model is null and the
        // first dereference below throws. getStickyEvent leaves the event posted.
        model = EventBus.getDefault().getStickyEvent(NewsModel.class);
        context = this;
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(null);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new CustomAdapterForNewsDetail(this);
        viewPager.setAdapter(adapter);
        adapter.setNewsImagePrefixURL(AppController.getInstance().getNewsImageURL());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // All three publisher views open the same editor page for this item's publisher id.
        findViewById(R.id.editorName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToEditorPage(NewsDetail.this, model.getPublisherId(), true);
            }
        });
        findViewById(R.id.editorNameBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToEditorPage(NewsDetail.this, model.getPublisherId(), true);
            }
        });
        findViewById(R.id.viewAllNews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToEditorPage(NewsDetail.this, model.getPublisherId(), true);
            }
        });

        final TextView titleOfNews = (TextView) findViewById(R.id.newsTitle);
        final TextView contentOfNews = (TextView) findViewById(R.id.newsContent);
        final TextView createdDate = (TextView) findViewById(R.id.createdDate);
        final TextView editorName = (TextView) findViewById(R.id.editorName);

        titleOfNews.setText(model.getTitle());
        contentOfNews.setText(model.getDescription());
        try {
            // Same conversion as the list cards: yyyy-MM-dd HH:mm:ss in, dd MMM, yyyy HH:mm out;
            // an unparseable value leaves the date view unchanged.
            createdDate.setText(AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(model.getCreatedOn()), new SimpleDateFormat("dd MMM, yyyy HH:mm", Locale.US)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        editorName.setText(model.getPublishedBy());

        setSliderData((ArrayList<NewsImage>) model.getNewsImageList());
        // The editor section is filled asynchronously; until the response arrives, those views
        // show their layout defaults.
        getEditorInfo(model.getPublisherId());
    }

    /**
     * On failure only the server-error dialog is shown, and the editor section keeps its defaults.
     */
    private void getEditorInfo(final String id) {
        new JKNetworkInstance(context, true).callWSPOST(Constant.getGetEditorInfoURL(), new Mapping().getIDParams(id), new StringParser() {
            @Override
            public void onResponse(String jsonString, AjaxStatus status) {
                // Fully qualified because the simple name EditorInfo resolves to the activity of
                // that name in this package.
                final com.lormera.jkjaipurnews.model.editor.EditorInfo model = com.lormera.jkjaipurnews.model.editor.EditorInfo.parseResponse(jsonString);
                if (model.isStatus()) {
                    setLayout(model.getEditorModel(), model.getEditorImageURL());
                } else {
                    showSimpleDialog(context, getString(R.string.server_error), model.getMessage());
                }

            }
        });
    }

    private void setLayout(EditorModel model, String imageURL){
        ((TextView)findViewById(R.id.viewAllNews)).setText("View all news by "+model.getFirstName()+" "+model.getLastName());
        ((TextView)findViewById(R.id.editorNameBottom)).setText("Editor : "+model.getFirstName()+" "+model.getLastName());
        ((TextView)findViewById(R.id.editorLocation)).setText(model.getLocation());
        ((TextView)findViewById(R.id.editorInfo)).setText(model.getDescription());
        ImageView pic = (ImageView) findViewById(R.id.editorPic);
        // The prefix and file name are joined directly, with no separator added.
        ImageLoader.getInstance().displayImage(imageURL + model.getProfileImage(), pic);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuItem menuItem = menu.add("Share News");
        // Shown in the action bar when there is room; taps go to the share listener below.
        menuItem.setOnMenuItemClickListener(ShareImageClickListener).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    MenuItem.OnMenuItemClickListener ShareImageClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            String content = "Title : " + model.getTitle() + "\n\n";
            // The "more about news" line is added only when the first image has a non-empty name;
            // otherwise the shared text holds just the title and publisher.
            if(model.getNewsImageList() != null && model.getNewsImageList().size()>0 && !TextUtils.isEmpty(model.getNewsImageList().get(0).getImage())){
                content += "CheckOut More About News click Here : http://news-portal.example/news/news_detail/"+model.getNewsId()+"\n\n";
            }
            content += "\n\nPublished By - "+model.getPublishedBy();
            // Returning false lets the menu system continue its normal handling of the item after
            // sharing.
            shareContent(model.getTitle(), content);
            return false;
        }
    };

    private void setSliderData(ArrayList<NewsImage> arrayList) {
        adapter.setNewsImagePrefixURL(newsImagePrefixURL);
        // Only images with a non-empty name become slider pages.
        for (NewsImage obj : arrayList) {
            if (!TextUtils.isEmpty(obj.getImage())) {
                adapter.addObject(obj);
            }
        }

        NUM_PAGES = adapter.getCount();

        final Handler handler = new Handler();
        // Runs on the main thread through the handler created in onCreate, since the ViewPager may
        // only be changed there. For example, with 3 pages it shows 0, 1 and 2, then currentPage
        // reaches 3 and resets, so the next page shown is 0.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Post-increment shows currentPage and then advances it, so the stored value is
                // always the next page to show.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        // The Timer thread only posts to the handler: the first tick comes after DELAY_MS, then
        // one every PERIOD_MS, until onDestroy cancels it.
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled

            @Override
            public void run() {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

}
