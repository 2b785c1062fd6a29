/*
 * Checks the dashboard of NavigationDrawerActivity: the latest and video cards filled from the
 * server, the image slider and its timer, the popular news row, the view-all links, and what each
 * part of a card opens. Each card keeps its NewsModel as the view tag and its image URL as the tag
 * of its image view, and the tests read both to get the data back. Clicks that open screens are
 * checked through the intents Robolectric records and through the sticky NewsModel on EventBus's
 * default bus.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormera.jkjaipurnews.activity.EditorInfo;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.NewsDetail;
import com.lormera.jkjaipurnews.activity.NewsListActivity;
import com.lormera.jkjaipurnews.activity.SplashScreen;
import com.lormera.jkjaipurnews.adapter.CustomAdapter;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class DashboardTest extends RunningApp {

    /**
     * Cards are direct children of the container, in the order the server listed them.
     */
    private static String title(ViewGroup cards, int index) {
        return ((TextView) cards.getChildAt(index).findViewById(R.id.titleOfNews)).getText().toString();
    }

    @Test
    public void dashboardShowsTheServersSliderLatestAndVideoNews() {
        NavigationDrawerActivity main = startApp();
        ViewGroup latest = (ViewGroup) main.findViewById(R.id.latestNewsInflateView);
        ViewGroup videos = (ViewGroup) main.findViewById(R.id.videoNewsInflateView);
        // The dashboard shows five latest cards and three video cards.
        assertEquals(5, latest.getChildCount());
        assertEquals("Folk dance festival at Jawahar Kala Kendra", title(latest, 0));
        assertEquals("School football league kicks off", title(latest, 1));
        // The created date is shown with day, short month name, year and 24-hour time.
        assertEquals("14 Dec, 2026 09:00", ((TextView) latest.getChildAt(0).findViewById(R.id.createdDate)).getText().toString());
        assertEquals(3, videos.getChildCount());
        assertEquals("Walled city heritage walk video", title(videos, 2));
        // YouTube thumbnails of an embed link and of a link with the video id after another parameter
        assertEquals("http://img.youtube.com/vi/folkdance1/1.jpg", latest.getChildAt(0).findViewById(R.id.newsImage).getTag());
        // The first latest card and the first video card hold the same video, so both show the
        // same thumbnail.
        assertEquals("http://img.youtube.com/vi/folkdance1/1.jpg", videos.getChildAt(0).findViewById(R.id.newsImage).getTag());
        assertEquals("http://img.youtube.com/vi/heritage01/1.jpg", videos.getChildAt(2).findViewById(R.id.newsImage).getTag());

        ViewPager slider = (ViewPager) main.findViewById(R.id.view_pager);
        // The slider has four pages; the wait passes once its timer moves it from page 0 to page 1
        // by itself.
        assertEquals(4, slider.getAdapter().getCount());
        waitFor(() -> slider.getCurrentItem() == 1);

        // Fresh news replace the pages already shown
        ArrayList<NewsModel> fresh = new ArrayList<>(Arrays.asList((NewsModel) latest.getChildAt(3).getTag()));
        ((CustomAdapter) slider.getAdapter()).addObject(fresh);
        // addObject replaces the slider's pages: given one item, only one page view is left.
        assertEquals(1, slider.getChildCount());
        assertEquals("Metro phase two survey begins", ((TextView) slider.getChildAt(0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void sliderRunsOneTimerThatStopsWhileTheScreenIsPaused() {
        // Touching the splash screen makes it start the next screen; the dashboard is built from
        // that recorded intent, so it starts with the same extras as in the app.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A snapshot of the timer threads that already exist, so that any started by the dashboard
        // can be told apart.
        Set<Thread> timers = timerThreads();
        final ActivityController<NavigationDrawerActivity> screen;
        // The server answers under its lock, so the dashboard arrives once the screen is paused
        synchronized (server) {
            // Holding the server object's monitor delays its answer until setup has run through to
            // pause.
            screen = Robolectric.buildActivity(NavigationDrawerActivity.class, shadowOf(splash).getNextStartedActivity()).setup().pause();
        }
        waitFor(() -> ((ViewGroup) screen.get().findViewById(R.id.latestNewsInflateView)).getChildCount() > 0);
        // The data arrived while paused; one more resume and pause follows.
        screen.resume().pause();
        // Passes only when no timer thread is left besides those from the snapshot, so neither the
        // late data nor the resume leaves a timer running.
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void popularNewsShowsACardForEachItemThatOpensIt() {
        NavigationDrawerActivity main = startApp();
        ViewGroup latest = (ViewGroup) main.findViewById(R.id.latestNewsInflateView);
        // Two NewsModels are taken back from the latest cards' tags and used as the popular list.
        ArrayList<NewsModel> popular = new ArrayList<>(Arrays.asList((NewsModel) latest.getChildAt(0).getTag(), (NewsModel) latest.getChildAt(1).getTag()));
        LinearLayout row = new LinearLayout(main);
        // popularNews adds one card per item to the row it is given.
        main.popularNews(popular, row, main);
        assertEquals(2, row.getChildCount());
        assertEquals("School football league kicks off", ((TextView) row.getChildAt(1).findViewById(R.id.textView)).getText().toString());
        // Each card is 40% of the screen width, cut to an int; a width of 1080 pixels gives 432.
        assertEquals((int) (main.getResources().getDisplayMetrics().widthPixels * 0.40f), row.getChildAt(1).getLayoutParams().width);
        row.getChildAt(1).performClick();
        open(main, NewsDetail.class);
    }

    @Test
    public void viewAllLinksOpenTheLatestAndVideoLists() {
        NavigationDrawerActivity main = startApp();
        main.findViewById(R.id.viewAllLatesNews).performClick();
        Intent latest = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), latest.getComponent().getClassName());
        // The latest list uses tag 5 and the video list tag 6.
        assertEquals(5, latest.getIntExtra("tag", -1));
        main.findViewById(R.id.viewAllVideoNews).performClick();
        assertEquals(6, shadowOf(main).getNextStartedActivity().getIntExtra("tag", -1));
    }

    @Test
    public void cardsOpenTheVideoPlayerTheDetailTheEditorAndTheImage() {
        NavigationDrawerActivity main = startApp();
        ViewGroup latest = (ViewGroup) main.findViewById(R.id.latestNewsInflateView);

        // The first latest card is a video, so it opens the player; the tapped item is posted as a
        // sticky event for the screen that opens.
        latest.getChildAt(0).performClick();
        open(main, PlayerViewDemoActivity1.class);
        assertEquals("Folk dance festival at Jawahar Kala Kendra", EventBus.getDefault().getStickyEvent(NewsModel.class).getTitle());

        latest.getChildAt(1).performClick();
        open(main, NewsDetail.class);
        assertEquals("School football league kicks off", EventBus.getDefault().getStickyEvent(NewsModel.class).getTitle());

        latest.getChildAt(1).findViewById(R.id.editorName).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorInfo.class.getName(), editor.getComponent().getClassName());
        // The editor id is passed as a string.
        assertEquals("2", editor.getStringExtra("editorId"));

        View image = latest.getChildAt(1).findViewById(R.id.newsImage);
        image.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The image view's tag holds the full image URL that the preview loads.
        assertTrue(String.valueOf(image.getTag()).endsWith("/images/news/news_green.png"));
        // The preview dialog's content view has the ImageView as its first child; the test waits
        // until that image has loaded.
        ImageView shown = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> shown.getDrawable() != null);
    }
}
