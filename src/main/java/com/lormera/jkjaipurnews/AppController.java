/*
 * Application subclass that stores a static reference to itself in onCreate, so other code can
 * reach shared state through getInstance. It initialises the preference store, one AQuery object
 * for web calls, and the global Universal Image Loader configuration. Activities read and write
 * the image base URLs, the side menu model and the current BaseActivity through its getters and
 * setters. The news image path is kept in preferences. The editor image path and the other fields
 * live only in memory for the life of the process.
 */
package com.lormera.jkjaipurnews;

import android.app.Application;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.lormera.jkjaipurnews.activity.BaseActivity;
import com.lormera.jkjaipurnews.model.dashboard.SideMenuModel;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class AppController extends Application
{
    private static AppController appController;
    private String newsImageURL;
    private String editorImageURL;
    public SideMenuModel sideMenuModel;

    /**
     * Reads through to preferences, so the value survives a process restart; loginProcess in
     * BaseActivity writes the same key from the login response.
     */
    public String getNewsImageURL()
    {
        return JKNewsPreference.getInstance().getStringValue(JKNewsPreference.NEWS_IMAGE_PATH);
    }

    public void setNewsImageURL(String newsImageURL)
    {
        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.NEWS_IMAGE_PATH, newsImageURL);
    }

    /**
     * Held only in memory: it is null until setEditorImageURL is called in this process.
     */
    public String getEditorImageURL()
    {
        return editorImageURL;
    }

    public void setEditorImageURL(String editorImageURL)
    {
        this.editorImageURL = editorImageURL;
    }

    public SideMenuModel getSideMenuModel()
    {
        return sideMenuModel;
    }

    public void setSideMenuModel(SideMenuModel sideMenuModel)
    {
        this.sideMenuModel = sideMenuModel;
    }

    /**
     * Current activity from which different activity will be initiated and show dialog or etc..
     */
    private BaseActivity currentActivity;

    public BaseActivity getActivity()
    {
        return currentActivity;
    }

    public void setActivity(BaseActivity activity)
    {
        this.currentActivity = activity;
    }

    /**
     * Returns null until onCreate has run, because the field is assigned only there.
     */
    public static AppController getInstance()
    {
        return appController;
    }

    // //////////// AQuery ///////////////
    private AQuery aQuery;

    public AQuery getWSInstance()
    {
        return aQuery;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The static instance is set first, and preferences are initialised straight after, before
        // any code can call the getters that read JKNewsPreference.
        appController = this;

        // Init Preferences
        JKNewsPreference.init(this);

        /**
         * AQuery
         */
        aQuery = new AQuery(this);

        // Allows AQuery to run at most 8 network requests at the same time.
        AjaxCallback.setNetworkLimit(8);

        /*
         * ImageLoader
         */
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 1 * 60 * 1000, 1 * 60 * 1000))
                .threadPriority(Thread.NORM_PRIORITY - 1).memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13).diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
        // The downloader's connect and read timeouts are each 1 * 60 * 1000 = 60000 ms. Images
        // cached in memory are decoded to at most 480x800, and only one size per URI is kept in
        // memory. The disk cache is capped at 50 MB and 100 files, with file names made from hash
        // codes.
        ImageLoader.getInstance().init(config);
    }

}
