/*
 * Feeds a ViewPager with one page per news item, each showing the item's first named image and its
 * title. Callers hand items over through either addObject and may set the image URL prefix; if
 * they don't, the first page that needs the prefix copies it from AppController. A tap on a page's
 * title or image posts the item as a sticky EventBus event and then opens either a video player or
 * the news detail screen. The hosting NavigationDrawerActivity decides which of the two opens.
 */
package com.lormera.jkjaipurnews.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.NewsDetail;
import com.lormera.jkjaipurnews.model.news.NewsImage;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CustomAdapter extends PagerAdapter {

    /**
     * Backs both getCount and instantiateItem. The list form of addObject replaces this field with
     * the caller's own list instead of copying it, so later changes to that list show up here.
     */
    private ArrayList<NewsModel> newsModelArrayList = new ArrayList<>();
    private Activity activity;
    /**
     * Put in front of each image name as it stands, with no separator added, so "prefix" + "a.jpg"
     * requests "prefixa.jpg".
     */
    private String newsImagePrefixURL;

    public CustomAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addObject(ArrayList<NewsModel> event) {
        this.newsModelArrayList = event;
        notifyDataSetChanged();
    }

    public void addObject(NewsModel event) {
        newsModelArrayList.add(event);
        notifyDataSetChanged();
    }

    public void setNewsImagePrefixURL(String newsImagePrefixURL) {
        this.newsImagePrefixURL = newsImagePrefixURL;
    }

    /**
     * Builds the page for position, adds it to the pager and returns the view itself as the page
     * key, which isViewFromObject compares by identity. Position has to be below getCount.
     */
    public Object instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = activity.getLayoutInflater();
        NewsModel newsModel = newsModelArrayList.get(position);
        View view = inflater.inflate(R.layout.image_item, collection, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Only the first image whose name is not empty is shown. If no image has a name, the image
        // view keeps what the layout gives it.
        for (NewsImage obj : newsModel.getNewsImageList()) {
            if (!TextUtils.isEmpty(obj.getImage())) {
                // Copied from AppController once and then kept, so later pages reuse it without
                // asking again.
                if (TextUtils.isEmpty(newsImagePrefixURL)) {
                    newsImagePrefixURL = AppController.getInstance().getNewsImageURL();
                }

                DisplayImageOptions options1 = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(newsImagePrefixURL + obj.getImage(), imageView, options1);
                break;
            }
        }

        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(newsModel.getTitle());
        // The tag carries the item into the click handler, which reads it back from the tapped
        // view.
        textView.setTag(newsModel);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsModel newsModel = (NewsModel) v.getTag();
                // The host activity must be a NavigationDrawerActivity, or this cast fails on the
                // first tap. The item is posted as sticky before the activity starts so that the
                // new screen can still receive it after it subscribes.
                if (((NavigationDrawerActivity) activity).hasVideoContent(newsModel)) {
                    EventBus.getDefault().postSticky(newsModel);
                    activity.startActivity(new Intent(activity, PlayerViewDemoActivity1.class));
                } else {
                    EventBus.getDefault().postSticky(newsModel);
                    activity.startActivity(new Intent(activity, NewsDetail.class));
                }
            }
        });

        imageView.setTag(newsModel);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsModel newsModel = (NewsModel) v.getTag();
                if (((NavigationDrawerActivity) activity).hasVideoContent(newsModel)) {
                    EventBus.getDefault().postSticky(newsModel);
                    activity.startActivity(new Intent(activity, PlayerViewDemoActivity1.class));
                } else {
                    EventBus.getDefault().postSticky(newsModel);
                    activity.startActivity(new Intent(activity, NewsDetail.class));
                }
            }
        });

        collection.addView(view);
        // After each call the pager's tag holds the item of the page built most recently, which
        // need not be the page on screen.
        collection.setTag(newsModel);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    /**
     * Every page is built again when the data changes, so replaced items do not keep showing.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return newsModelArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
