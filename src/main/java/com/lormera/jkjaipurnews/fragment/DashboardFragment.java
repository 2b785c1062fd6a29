/*
 * Builds the home screen by loading dashboard data from the server, filling an auto-advancing
 * image slider, and inflating one row per item into a latest-news list and a video list. The
 * network callback stores the image URL prefixes in the fragment and in the application
 * controller. It then passes the three lists to setSliderData, settingUpLatestNews and
 * settingUpVideoNews. A Timer moves the slider by posting to a Handler; onPause cancels it and
 * onResume restarts it from the cached slider list. Tapping a row posts the news item as a sticky
 * EventBus event, then starts a detail or player activity without intent extras for the item.
 */
package com.lormera.jkjaipurnews.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.activity.BaseActivity;
import com.lormera.jkjaipurnews.activity.EditorInfo;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.NewsDetail;
import com.lormera.jkjaipurnews.activity.NewsListActivity;
import com.lormera.jkjaipurnews.adapter.CustomAdapter;
import com.lormera.jkjaipurnews.model.dashboard.DashboardNews;
import com.lormera.jkjaipurnews.model.news.NewsImage;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.util.AppUtil;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.StringParser;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DashboardFragment extends Fragment {

    /**
     * Set in onCreate from getActivity. Later code casts it to NavigationDrawerActivity, and the
     * error path casts the activity to BaseActivity, so the host activity must be of those types.
     */
    private Context context;
    /**
     * Stays null until the first successful response. It is prepended to each image file name in
     * the slider adapter and in the latest-news rows.
     */
    private String newsImagePrefixURL;
    /**
     * Root view kept so the row-building methods can find their container layouts; those methods
     * must run only after onCreateView has set it.
     */
    private View v;
    ViewPager viewPager;
    private CustomAdapter adapter;
    /**
     * Kept so onResume can restart slider rotation without fetching the data again.
     */
    private ArrayList<NewsModel> sliderArray;
    Timer timer;
    /**
     * Index of the next page to show. It wraps to 0 when it equals NUM_PAGES.
     */
    int currentPage = 0;
    /**
     * Replaced by the slider list size in setSliderData before any rotation starts.
     */
    int NUM_PAGES = 4;
    final long DELAY_MS = 500;
    /**
     * Used as both the first delay and the repeat interval of the slider timer.
     */
    final long PERIOD_MS = 3000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout is inflated detached; the fragment manager attaches the
        // returned view.
        v = inflater.inflate(R.layout.fragment_dashboard, null);

        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        adapter = new CustomAdapter(getActivity());
        viewPager.setAdapter(adapter);

        // The fetch starts on every view creation, so a recreated view loads the dashboard again.
        getDashboardData();

        TextView viewAllLatestNews = (TextView) v.findViewById(R.id.viewAllLatesNews);
        TextView viewAllVideoNews = (TextView) v.findViewById(R.id.viewAllVideoNews);
        viewAllLatestNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, NewsListActivity.class);
                // The two view-all links differ only in title and in the tag extra (5 here, 6 for
                // videos); id is "0" in both.
                i.putExtra("title", "All Latest News");
                i.putExtra("id", "0");
                i.putExtra("tag",5);
                startActivity(i);

            }
        });

        viewAllVideoNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, NewsListActivity.class);
                i.putExtra("title", "All Videos");
                i.putExtra("id", "0");
                i.putExtra("tag",6);
                startActivity(i);
            }
        });
        return v;
    }

    private void getDashboardData() {
        JKNetworkInstance jkNetworkInstance = new JKNetworkInstance(context, true);
        jkNetworkInstance.callWSGET(Constant.getDashboardDataURL(), new StringParser() {
            @Override
            public void onResponse(String data, AjaxStatus status) {
                // When the status is false, a dialog shows the server message instead of filling
                // any list.
                DashboardNews model = DashboardNews.parseResponse(data);
                if (model.isStatus()) {
                    newsImagePrefixURL = model.getNewsImageURL();
                    //Setting up the news and editor image URLs in application controller
                    AppController.getInstance().setNewsImageURL(newsImagePrefixURL);
                    AppController.getInstance().setEditorImageURL(model.getEditorImageURL());
                    // The cast works only if getSliderNews returns an ArrayList; any other List
                    // class throws ClassCastException here.
                    sliderArray = (ArrayList<NewsModel>) model.getSliderNews();
                    //Setting up slider data in view
                    setSliderData(sliderArray);

                    //Setting up Latest News Data
                    settingUpLatestNews((ArrayList<NewsModel>) model.getLatestNews());

                    //Setting up video News Data
                    settingUpVideoNews((ArrayList<NewsModel>) model.getVideoNews());

                } else {
                    ((BaseActivity) getActivity()).showSimpleDialog(context, getString(R.string.server_error), model.getMessage());
                }
            }
        });
    }

    private void setSliderData(ArrayList<NewsModel> newsModelArrayList) {
        // The adapter gets the image prefix before any pages are added to it.
        adapter.setNewsImagePrefixURL(newsImagePrefixURL);
        for (NewsModel obj : newsModelArrayList) {
            if (obj.isSlider()) {
                adapter.addObject(newsModelArrayList);
            }
        }
        // Sets the wrap point of the rotation. With 3 items, pages run 0, 1, 2, then currentPage
        // reaches 3 and resets to 0.
        NUM_PAGES = newsModelArrayList.size();
        // The Handler is bound to the looper of the thread calling this method. The Timer runs on
        // its own thread and must not touch the ViewPager, so it posts Update through this
        // handler.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Post-increment shows the current index and then advances it, giving the order 0,
                // 1, 2, 0, … with smooth scrolling.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        // A timer scheduled while the fragment was paused is replaced, not left running
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes PERIOD_MS after scheduling, then every PERIOD_MS until cancel is
        // called.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    private void settingUpLatestNews(ArrayList<NewsModel> newsModelArrayList) {
        LinearLayout parentView = (LinearLayout) v.findViewById(R.id.latestNewsInflateView);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clears earlier rows so a repeated response does not append duplicates.
        parentView.removeAllViews();
        for (int i = 0; i < newsModelArrayList.size(); i++) {
            View view = layoutInflater.inflate(R.layout.item_view_dashboard, null);
            ImageView newsImage = (ImageView) view.findViewById(R.id.newsImage);
            TextView titleOfNews = (TextView) view.findViewById(R.id.titleOfNews);
            TextView contentOfNews = (TextView) view.findViewById(R.id.contentOfNews);
            TextView createdDate = (TextView) view.findViewById(R.id.createdDate);
            TextView editorName = (TextView) view.findViewById(R.id.editorName);
            TextView watchVideoNow = (TextView) view.findViewById(R.id.watchVideoNow);
            titleOfNews.setText(newsModelArrayList.get(i).getTitle());
            contentOfNews.setText(newsModelArrayList.get(i).getDescription());
            try {
                // Parses the server text in the pattern yyyy-MM-dd HH:mm:ss and reformats it as
                // day, short month name, year and time. Locale.US keeps the month names in
                // English. On a ParseException the stack trace is printed and the date view keeps
                // its layout text.
                createdDate.setText(AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(newsModelArrayList.get(i).getCreatedOn())
                        , new SimpleDateFormat("dd MMM, yyyy HH:mm", Locale.US)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            editorName.setText(newsModelArrayList.get(i).getPublishedBy());
            // The row's tag carries its model so the shared click handler below can read it back.
            view.setTag(newsModelArrayList.get(i));

            // hasVideoContent picks the image source. Non-video items hide the watch label and
            // show their first non-empty image. An item with no such image keeps the layout's
            // default image and gets no image click listener.
            if (!((NavigationDrawerActivity) context).hasVideoContent(newsModelArrayList.get(i))) {
                watchVideoNow.setVisibility(View.GONE);
                // Show the first non-empty image of the news item
                for (NewsImage obj : newsModelArrayList.get(i).getNewsImageList()) {
                    if (!TextUtils.isEmpty(obj.getImage())) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build();
                        ImageLoader.getInstance().displayImage(newsImagePrefixURL + obj.getImage(), newsImage, options);
                        // The full URL is stored as the tag because the click handler reads the
                        // image address back from the view.
                        newsImage.setTag(newsImagePrefixURL + obj.getImage());
                        newsImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AppUtil().showImageInDialog(context, null, (String) view.getTag(), ImageLoader.getInstance());
                            }
                        });
                        // Stops after the first usable image, so later images of the item are
                        // ignored.
                        break;
                    }
                }
            } else {
                watchVideoNow.setVisibility(View.VISIBLE);
                // Video items use a thumbnail URL supplied by the host activity instead of the
                // news image prefix.
                String imageURL = ((NavigationDrawerActivity) context).getYouTubeThumbnailURL(newsModelArrayList.get(i));
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(imageURL, newsImage, options);
                newsImage.setTag(imageURL);
                newsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AppUtil().showImageInDialog(context, null, (String) view.getTag(), ImageLoader.getInstance());
                    }
                });
            }

            // The watch-now button is hidden in every dashboard row.
            view.findViewById(R.id.watchNowButton).setVisibility(View.GONE);
            // Publisher id kept as the tag so the click opens EditorInfo for that editor.
            editorName.setTag(newsModelArrayList.get(i).getPublisherId());
            editorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, EditorInfo.class);
                    i.putExtra("editorId", (String) v.getTag());
                    startActivity(i);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sticky event stays on the bus after it is posted, so the activity started
                    // next can receive the item once it registers.
                    NewsModel newsModel = (NewsModel) v.getTag();
                    if (((NavigationDrawerActivity) context).hasVideoContent(newsModel)) {
                        EventBus.getDefault().postSticky(newsModel);
                        startActivity(new Intent(context, PlayerViewDemoActivity1.class));
                    } else {
                        EventBus.getDefault().postSticky(newsModel);
                        startActivity(new Intent(context, NewsDetail.class));
                    }

                }
            });

            parentView.addView(view);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation restarts only after a response has filled the list with at least one item.
        // Before the first response the list is null and nothing starts.
        if (sliderArray != null) {
            if (sliderArray.size() > 0) {
                setSliderData(sliderArray);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting the field to null after cancel makes the next setSliderData call skip its own
        // cancel and create a fresh Timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void settingUpVideoNews(ArrayList<NewsModel> newsModelArrayList) {
        LinearLayout parentView = (LinearLayout) v.findViewById(R.id.videoNewsInflateView);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parentView.removeAllViews();
        for (int i = 0; i < newsModelArrayList.size(); i++) {
            // Items with an empty video field, or whose video URL lacks "youtube", get no row at
            // all.
            if (!TextUtils.isEmpty(newsModelArrayList.get(i).getVideo())) {
                if (newsModelArrayList.get(i).getVideo().contains("youtube")) {
                    View view = layoutInflater.inflate(R.layout.item_view_dashboard, null);
                    ImageView newsImage = (ImageView) view.findViewById(R.id.newsImage);
                    TextView titleOfNews = (TextView) view.findViewById(R.id.titleOfNews);
                    TextView contentOfNews = (TextView) view.findViewById(R.id.contentOfNews);
                    TextView createdDate = (TextView) view.findViewById(R.id.createdDate);
                    TextView editorName = (TextView) view.findViewById(R.id.editorName);
                    titleOfNews.setText(newsModelArrayList.get(i).getTitle());
                    contentOfNews.setText(newsModelArrayList.get(i).getDescription());
                    try {
                        createdDate.setText(AppUtil.getFormattedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(newsModelArrayList.get(i).getCreatedOn())
                                , new SimpleDateFormat("dd MMM, yyyy HH:mm", Locale.US)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    editorName.setText(newsModelArrayList.get(i).getPublishedBy());
                    view.setTag(newsModelArrayList.get(i));

                    // Extract the YouTube video id from the "v=" query parameter, or from the
                    // last part of the path in the embed form
                    String video_id;
                    String video_URL = newsModelArrayList.get(i).getVideo();
                    // If "v=" appears anywhere in the URL, the id starts just after its first
                    // occurrence. For example, ".../embed/abc123" has no "v=", so the id starts
                    // after the last "/" and gives "abc123".
                    int idStart = video_URL.contains("v=") ? video_URL.indexOf("v=") + 2 : video_URL.lastIndexOf("/") + 1;
                    // The search for "&" starts at idStart, so an "&" earlier in the URL does not
                    // end the id.
                    if (video_URL.indexOf("&", idStart) > 0) {
                        // The video id runs from just after "v=" up to the next "&". For example,
                        // ".../watch?v=abc123&t=5" gives "abc123".
                        video_id = video_URL.substring(idStart, video_URL.indexOf("&", idStart));
                    } else {
                        // With no "&" after it, everything after "v=" is taken as the id. For
                        // example, ".../watch?v=abc123" gives "abc123".
                        video_id = video_URL.substring(idStart);
                    }

                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    // The thumbnail address is built from the extracted id, and the same string is
                    // stored as the tag for the enlarge-on-tap dialog.
                    ImageLoader.getInstance().displayImage("http://img.youtube.com/vi/" + video_id + "/1.jpg", newsImage, options);
                    newsImage.setTag("http://img.youtube.com/vi/" + video_id + "/1.jpg");
                    newsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AppUtil().showImageInDialog(context, null, (String) view.getTag(), ImageLoader.getInstance());
                        }
                    });

                    view.findViewById(R.id.watchNowButton).setVisibility(View.GONE);
                    editorName.setTag(newsModelArrayList.get(i).getPublisherId());
                    editorName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, EditorInfo.class);
                            i.putExtra("editorId", (String) v.getTag());
                            startActivity(i);
                        }
                    });

                    // Rows in this list always open the video player, unlike latest-news rows,
                    // which check hasVideoContent first.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NewsModel newsModel = (NewsModel) v.getTag();
                            EventBus.getDefault().postSticky(newsModel);
                            startActivity(new Intent(context, PlayerViewDemoActivity1.class));
                        }
                    });
                    parentView.addView(view);
                }
            }
        }
    }
}
