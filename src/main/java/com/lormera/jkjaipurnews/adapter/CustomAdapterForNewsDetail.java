/*
 * Feeds a ViewPager with one image-only page per NewsImage and hides the caption of the shared
 * image_item layout. Each image URL is a prefix joined to the image name. The caller can set the
 * prefix; otherwise it is taken from AppController when the first page is built.
 */
package com.lormera.jkjaipurnews.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.model.news.NewsImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CustomAdapterForNewsDetail extends PagerAdapter {

    /**
     * The list form of addObject replaces this with the caller's list, while the single form
     * appends to it. Both then refresh the pager.
     */
    private ArrayList<NewsImage> newsModelArrayList = new ArrayList<>();
    private Activity activity;
    private String newsImagePrefixURL;

    public CustomAdapterForNewsDetail(Activity activity) {
        this.activity = activity;
    }

    public void addObject(ArrayList<NewsImage> event) {
        this.newsModelArrayList = event;
        notifyDataSetChanged();
    }

    public void addObject(NewsImage event) {
        newsModelArrayList.add(event);
        notifyDataSetChanged();
    }

    public void setNewsImagePrefixURL(String newsImagePrefixURL) {
        this.newsImagePrefixURL = newsImagePrefixURL;
    }

    public Object instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = activity.getLayoutInflater();
        NewsImage newsModel = newsModelArrayList.get(position);
        View view = inflater.inflate(R.layout.image_item, collection, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

        // This check runs before the image name is checked, so the prefix is cached even when the
        // page has no image.
        if (TextUtils.isEmpty(newsImagePrefixURL)) {
            newsImagePrefixURL = AppController.getInstance().getNewsImageURL();
        }

        // A page whose image name is empty stays blank, and the loader's default display options
        // apply otherwise.
        if (!TextUtils.isEmpty(newsModel.getImage())) {
            ImageLoader.getInstance().displayImage(newsImagePrefixURL + newsModel.getImage(), imageView);
        }

        TextView textView = (TextView) view.findViewById(R.id.textView);
        // The pages show images only, so the title view of the shared layout is hidden.
        textView.setVisibility(View.GONE);
        collection.addView(view);
        collection.setTag(newsModel);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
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
