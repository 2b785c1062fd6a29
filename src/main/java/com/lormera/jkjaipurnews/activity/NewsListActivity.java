/*
 * Shows a scrolling list of news items fetched from the server, with the filter chosen by the
 * integer "tag" extra. onCreate wires the list and then calls getTag, which fills the shared
 * fields CURRENT_TAG, currentId and currentAPIURL before every request made by callAPI. The scroll
 * listener calls callAPI again with a larger offset as the user nears the end of the list, and
 * each successful response is handed to the adapter. Tapping an item posts it as a sticky EventBus
 * event and then opens either the video player or the detail screen.
 */
package com.lormera.jkjaipurnews.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.adapter.NewsAdapter;
import com.lormera.jkjaipurnews.model.dashboard.Category;
import com.lormera.jkjaipurnews.model.dashboard.DepartmentModel;
import com.lormera.jkjaipurnews.model.dashboard.LocationModel;
import com.lormera.jkjaipurnews.model.dashboard.SubCategory;
import com.lormera.jkjaipurnews.model.editor.EditorModel;
import com.lormera.jkjaipurnews.model.news.NewsListing;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.Mapping;
import com.lormera.jkjaipurnews.webconnect.StringParser;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;

import org.greenrobot.eventbus.EventBus;

public class NewsListActivity extends BaseActivity {

    /**
     * Paging position sent with each request; it starts from the "offset" extra and grows by 10
     * per page.
     */
    private int offset = 0;
    /**
     * Passed to JKNetworkInstance; it is true only for the first request and is set to false
     * before each later page is requested.
     */
    private boolean isLoading = true;

    private Activity activity;
    private ListView mList;
    private NewsAdapter adapter;
    private String currentAPIURL, CURRENT_TAG, newsImagePrefixURL, currentId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        context = this;
        setTitle(getIntent().getStringExtra("title"));
        offset = getIntent().getIntExtra("offset", 0);
        adapter = new NewsAdapter(activity);
        mList = (ListView) findViewById(R.id.listView);
        mList.setEmptyView(findViewById(R.id.emptyView));
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(itemClickListener);
        mList.setOnScrollListener(scrollListener);
        // Must run after the adapter is attached, because a request's response writes into the
        // adapter.
        getTag();
    }

    private void getTag() {
        // An unknown or missing tag (default -1) matches no case, so no request is made and the
        // empty view stays visible.
        switch (getIntent().getIntExtra("tag", -1)) {
            case 1:
                // Cases 1 to 4 and 7 read the model that the calling screen posted as a sticky
                // event, not an intent extra.
                forCategory(EventBus.getDefault().getStickyEvent(Category.class));
                break;
            case 2:
                forSubCategory(EventBus.getDefault().getStickyEvent(SubCategory.class));
                break;
            case 3:
                forLocation(EventBus.getDefault().getStickyEvent(LocationModel.class));
                break;
            case 4:
                forDepartment(EventBus.getDefault().getStickyEvent(DepartmentModel.class));
                break;
            case 5:
                forLatestNews();
                break;
            case 6:
                forLatestNewsVideo();
                break;
            case 7:
                forEditorMoreListing(EventBus.getDefault().getStickyEvent(EditorModel.class));
                break;
            case 8:
                forEditorPersonalNews(getIntent().getStringExtra("id"));
                break;
            case 9:
                forTextSearch(getIntent().getStringExtra("keyword"));
                break;
        }
    }

    private void forCategory(Category category) {
        CURRENT_TAG = "cat";
        currentId = String.valueOf(category.getCategoryId());
        currentAPIURL = Constant.getGetAllNewsURL();
        callAPI();
    }

    private void forLatestNews() {
        // An empty tag and id ask the shared news URL for the unfiltered latest list.
        CURRENT_TAG = "";
        currentId = "";
        currentAPIURL = Constant.getGetAllNewsURL();
        callAPI();
    }

    private void forLatestNewsVideo() {
        CURRENT_TAG = "vedio";
        currentId = "";
        currentAPIURL = Constant.getGetAllNewsURL();
        callAPI();
    }

    private void forSubCategory(SubCategory subCategory) {
        CURRENT_TAG = "subcat";
        currentId = String.valueOf(subCategory.getSubCategoryId());
        currentAPIURL = Constant.getGetAllNewsURL();
        callAPI();
    }

    private void forDepartment(DepartmentModel department) {
        CURRENT_TAG = "department";
        currentAPIURL = Constant.getGetAllNewsURL();
        currentId = String.valueOf(department.getDepartmentId());
        callAPI();
    }

    private void forLocation(LocationModel location) {
        CURRENT_TAG = "location";
        currentAPIURL = Constant.getGetAllNewsURL();
        currentId = String.valueOf(location.getLocationId());
        callAPI();
    }

    private void forEditorMoreListing(EditorModel editor) {
        CURRENT_TAG = "editor";
        currentAPIURL = Constant.getGetAllNewsURL();
        currentId = String.valueOf(editor.getId());
        callAPI();
    }

    private void forEditorPersonalNews(String id) {
        CURRENT_TAG = "";
        // Differs from the other modes by using the editor news URL, and it marks the adapter as
        // owner before any rows load.
        currentAPIURL = Constant.getEditorNewsURL();
        currentId = String.valueOf(id);
        adapter.setOwner(true);
        callAPI();
    }

    private void forTextSearch(String searchKeyword) {
        CURRENT_TAG = "search_keyword";
        currentAPIURL = Constant.getGetAllNewsURL();
        currentId = String.valueOf(searchKeyword);
        callAPI();
    }


    /**
     * Each call sends the current id, tag and offset, so the mode fields must be set before the
     * first call. The same fields are reused for every later page.
     */
    private void callAPI() {
        new JKNetworkInstance(context, isLoading).callWSPOST(currentAPIURL,
                new Mapping().getNewsParams(currentId, CURRENT_TAG, offset),
                new StringParser() {
                    @Override
                    public void onResponse(String data, AjaxStatus status) {
                        NewsListing model = NewsListing.parseResponse(data);
                        if (model.isStatus()) {
                            newsImagePrefixURL = model.getNewsImageURL();
                            // The image prefixes are stored on the AppController singleton, so
                            // other screens can build image URLs without fetching them again.
                            AppController.getInstance().setNewsImageURL(newsImagePrefixURL);
                            AppController.getInstance().setEditorImageURL(model.getEditorImageURL());
                            adapter.setNewsImagePrefixURL(newsImagePrefixURL);
                            // The adapter receives each page through addObject, so later pages
                            // reach the same list as the first.
                            adapter.addObject(model.getNewsModelList());
                        } else {
                            // A false status shows the server's own message in a dialog, and no
                            // rows are added.
                            showSimpleDialog(context,
                                    getString(R.string.server_error),
                                    model.getMessage()
                            );
                        }


                    }
                });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        public void onScrollStateChanged(AbsListView view,
                                         int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // When a page arrives, the item count rises above previousTotal, which clears the
            // loading flag. For example, the first 10 rows take previousTotal from 0 to 10.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // Fetch the next page once the end of the list comes within the threshold
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // With 10 items, 6 visible and the first visible at 0, 10 - 6 = 4 is at most 0 +
                // 5, so a request is made at offset 10. Setting loading to true then blocks more
                // requests until the count grows again.
                offset += 10;
                isLoading = false;
                callAPI();
                loading = true;
            }
        }
    };

    /**
     * Starts true, so no page is requested until the first response raises the item count above
     * zero.
     */
    private boolean loading = true;
    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotal = 0;


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NewsModel item = adapter.getItem(position);

            // Both branches post the tapped item as a sticky event before starting the next
            // screen, which reads it from there. Only the video branch also closes this list.
            if (hasVideoContent(item)) {
                EventBus.getDefault().postSticky(item);
                startActivity(new Intent(context, PlayerViewDemoActivity1.class));
                finish();
            } else {
                EventBus.getDefault().postSticky(item);
                startActivity(new Intent(context, NewsDetail.class));
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Leaves this screen, like the up button enabled in onCreate.
        super.onBackPressed();
        finish();
    }
}
