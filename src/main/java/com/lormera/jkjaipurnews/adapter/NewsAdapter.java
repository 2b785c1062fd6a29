/*
 * Binds news items to list rows, one per NewsModel, each showing title, description, a reformatted
 * date, publisher and a picture. The hosting activity must be a NewsListActivity, because that
 * activity decides whether an item is video content and supplies its YouTube thumbnail URL. Rows
 * are recycled through a ViewHolder kept in the view's tag, so getView resets whatever an earlier
 * item may have left on the row. In owner mode the video label shows each item's publication
 * status instead. Tapping a publisher name opens EditorInfo and closes the current activity.
 */
package com.lormera.jkjaipurnews.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.activity.EditorInfo;
import com.lormera.jkjaipurnews.activity.NewsListActivity;
import com.lormera.jkjaipurnews.model.news.NewsImage;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.util.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends BaseAdapter {
    Activity context;
    /**
     * Public, and when given through the constructor it is the caller's own list, so clearList,
     * removeObject and the addObject methods change that list too.
     */
    public List<NewsModel> arrayList = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * When true, getView puts the publication status into the video label.
     */
    private boolean isOwner = false;
    /**
     * Joined directly to image names with no separator. It stays unset until setNewsImagePrefixURL
     * is called.
     */
    private String newsImagePrefixURL;

    public NewsAdapter(Activity context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public NewsAdapter(Activity context, List<NewsModel> eventList) {
        this.context = context;
        this.arrayList = eventList;
        mInflater = LayoutInflater.from(context);
    }

    public String getNewsImagePrefixURL() {
        return newsImagePrefixURL;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setNewsImagePrefixURL(String newsImagePrefixURL) {
        this.newsImagePrefixURL = newsImagePrefixURL;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public NewsModel getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id shifts when an item before it is removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available, so a new row is inflated and its child
        // views are cached in a ViewHolder stored as its tag. Otherwise the cached holder is
        // reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_view_dashboard_for_list, null);
            holder = new ViewHolder();

            holder.title = (TextView) view.findViewById(R.id.titleOfNews);
            holder.contentOfNews = (TextView) view.findViewById(R.id.contentOfNews);
            holder.createdDate = (TextView) view.findViewById(R.id.createdDate);
            holder.editorName = (TextView) view.findViewById(R.id.editorName);
            holder.watchVideoNow = (TextView) view.findViewById(R.id.watchVideoNow);
            holder.newsImage = (ImageView) view.findViewById(R.id.newsImage);
            holder.watchNowButton = (Button) view.findViewById(R.id.watchNowButton);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The watch-now button is hidden on every row.
        holder.watchNowButton.setVisibility(View.GONE);
        NewsModel item = arrayList.get(position);
        holder.title.setText(item.getTitle());
        holder.contentOfNews.setText(item.getDescription());
        try {
            // createdOn has to match "yyyy-MM-dd HH:mm:ss". If it does not, the exception is
            // logged and the date text is cleared, so a recycled row shows no other item's date.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(item.getCreatedOn());
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy HH:mm", Locale.US);
            holder.createdDate.setText(AppUtil.getFormattedDate(date, sdf));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.createdDate.setText("");
        }
        holder.editorName.setText(item.getPublishedBy());

        // Non-video rows show the first image with a non-empty name. If there is none, the row
        // shows no image and a tap on it does nothing.
        if (!((NewsListActivity)context).hasVideoContent(item)) {
            holder.watchVideoNow.setVisibility(View.GONE);
            // A null URI is loaded and the click listener dropped, which clears what a recycled
            // row showed for its previous item before a new image is looked for.
            ImageLoader.getInstance().displayImage(null, holder.newsImage);
            holder.newsImage.setOnClickListener(null);
            for (NewsImage obj : item.getNewsImageList()) {
                if (!TextUtils.isEmpty(obj.getImage())) {
                    ImageLoader.getInstance().displayImage(newsImagePrefixURL + obj.getImage(), holder.newsImage);
                    holder.newsImage.setTag(newsImagePrefixURL + obj.getImage());
                    // The full URL travels in the tag, so a tap opens the image the row was last
                    // bound to.
                    holder.newsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AppUtil().showImageInDialog(context, null, (String)view.getTag(), ImageLoader.getInstance());
                        }
                    });
                    break;
                }
            }
        } else {
            // Video rows show the video label and the thumbnail URL that the activity derives from
            // the item. Tapping the thumbnail opens it in the same image dialog.
            holder.watchVideoNow.setVisibility(View.VISIBLE);
            String youTubeURL = ((NewsListActivity)context).getYouTubeThumbnailURL(item);
            ImageLoader.getInstance().displayImage(youTubeURL, holder.newsImage);
            holder.newsImage.setTag(youTubeURL);
            holder.newsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AppUtil().showImageInDialog(context, null, (String)view.getTag(), ImageLoader.getInstance());
                }
            });
        }

        // Owner mode overrides the label state set above. The label is always shown and holds the
        // status text, green when the text equals "Published" ignoring case (so "published" is
        // green) and red for anything else, such as "Draft".
        if (isOwner) {
            holder.watchNowButton.setVisibility(View.GONE);
            holder.watchVideoNow.setVisibility(View.VISIBLE);
            holder.watchVideoNow.setText(item.getPublicationStatus());
            if (item.getPublicationStatus().equalsIgnoreCase("Published")) {
                holder.watchVideoNow.setTextColor(Color.GREEN);
            } else {
                holder.watchVideoNow.setTextColor(Color.RED);
            }
        }
        // The publisher id rides in the tag and is passed on as the "editorId" extra, and the cast
        // expects it to be a String.
        holder.editorName.setTag(item.getPublisherId());
        holder.editorName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent login = new Intent(context, EditorInfo.class);
                login.putExtra("editorId", (String) v.getTag());
                context.startActivity(login);
                // The list activity finishes once EditorInfo is started, so Back does not return
                // to it.
                context.finish();
            }
        });
        return view;
    }

    /**
     * Empties the backing list in place and then redraws the rows.
     */
    public void clearList() {
        arrayList.clear();
        notifyDataSetChanged();
    }

    public void addObject(NewsModel event) {
        arrayList.add(event);
        notifyDataSetChanged();
    }

    /**
     * pos is an index into the list, not an item, and an index outside the list throws.
     */
    public void removeObject(int pos) {
        arrayList.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current items instead of replacing them, unlike the list form of addObject
     * in the pager adapters.
     */
    public void addObject(List<NewsModel> eventList) {
        arrayList.addAll(eventList);
        notifyDataSetChanged();
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row and not on every bind.
     */
    private class ViewHolder {
        TextView title;
        TextView contentOfNews;
        TextView createdDate;
        TextView editorName;
        TextView watchVideoNow;
        ImageView newsImage;
        Button watchNowButton;
    }
}
