/*
 * Drives the app from its main screen into the detail screens and checks what they show for the
 * news that NewsServer loads from its seed file. Each test starts the app with startApp and clicks
 * a card in the latest or video section of the dashboard. It then builds the activity that the
 * click started with open. From there it checks text views, the share intent, the web view's URL
 * or the editor's list of news.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormera.jkjaipurnews.activity.EditorInfo;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.NewsDetail;
import com.lormera.jkjaipurnews.activity.NewsListActivity;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Set;

public class NewsTest extends RunningApp {

    /**
     * Casts to TextView, so an id that belongs to another kind of view throws ClassCastException.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the child at a zero-based index of a dashboard section container; each child is one
     * news card.
     */
    private static View card(NavigationDrawerActivity main, int section, int index) {
        return ((ViewGroup) main.findViewById(section)).getChildAt(index);
    }

    @Test
    public void newsDetailShowsTheItemItsEditorAndSharesIt() {
        NavigationDrawerActivity main = startApp();
        // The second latest-news card is the item that the following asserts expect.
        card(main, R.id.latestNewsInflateView, 1).performClick();
        NewsDetail detail = open(main, NewsDetail.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("School football league kicks off", text(screen, R.id.newsTitle));
        assertEquals("Twenty schools play in this year's league.", text(screen, R.id.newsContent));
        // The shown date is the app's reformatting of the server's created_on string.
        assertEquals("13 Dec, 2026 09:00", text(screen, R.id.createdDate));
        assertEquals("Ravi Sharma", text(screen, R.id.editorName));
        // Unlike the fields above, this one is set only after later looper work, so the test waits
        // for it instead of asserting at once.
        waitFor(() -> text(screen, R.id.editorNameBottom).equals("Editor : Ravi Sharma"));
        assertEquals("Malviya Nagar, Jaipur", text(screen, R.id.editorLocation));
        assertEquals("View all news by Ravi Sharma", text(screen, R.id.viewAllNews));

        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar_actionbar)).getMenu();
        assertEquals("Share News", menu.getItem(0).getTitle().toString());
        // Runs the toolbar item through the activity's menu handling, as a tap would.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // The share is wrapped in a chooser, and the inner intent under EXTRA_INTENT carries the
        // subject and text.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("School football league kicks off", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Title : School football league kicks off"));
        // The shared text holds a link path that ends in the item's id, 13.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("news_detail/13"));

        // Leaving the screen stops its slider
        card(main, R.id.latestNewsInflateView, 1).performClick();
        // Takes a snapshot of the Timer threads before the second detail screen is built.
        Set<Thread> timers = timerThreads();
        // Takes the screen through pause, stop and destroy, so any timer it started should be
        // cancelled by the end.
        Robolectric.buildActivity(NewsDetail.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        // Passes once every Timer thread still alive was already in the snapshot, meaning the one
        // the screen started has ended.
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void videoNewsPlaysTheItemsYouTubeVideo() {
        NavigationDrawerActivity main = startApp();
        card(main, R.id.videoNewsInflateView, 0).performClick();
        PlayerViewDemoActivity1 player = open(main, PlayerViewDemoActivity1.class);
        assertEquals("Folk dance festival at Jawahar Kala Kendra", text(player.getWindow().getDecorView(), R.id.newsTitle));
        // The web view loads a YouTube embed URL made from the video id in the item's video field.
        assertEquals("https://www.youtube.com/embed/folkdance1", shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());

        // A URL with more parameters after the video id
        card(main, R.id.videoNewsInflateView, 1).performClick();
        player = open(main, PlayerViewDemoActivity1.class);
        // Anything after the id is dropped, so the embed URL holds only the id.
        assertEquals("https://www.youtube.com/embed/cricket01", shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void editorPageShowsTheProfileAndMoreNewsFromOffsetTen() {
        NavigationDrawerActivity main = startApp();
        // Tapping the editor name on the fourth card opens that editor's page instead of the news
        // detail.
        card(main, R.id.latestNewsInflateView, 3).findViewById(R.id.editorName).performClick();
        EditorInfo editor = open(main, EditorInfo.class);
        View screen = editor.getWindow().getDecorView();
        ViewGroup cards = (ViewGroup) editor.findViewById(R.id.latestNewsInflateView);
        // The list fills asynchronously, and waiting for exactly ten cards needs the editor to
        // have at least ten items on the server.
        waitFor(() -> cards.getChildCount() == 10);
        assertEquals("Editor : Asha Verma", text(screen, R.id.editorNameBottom));
        assertEquals("News By Asha Verma", text(screen, R.id.newsTitle));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.viewAllNews).getVisibility());

        editor.findViewById(R.id.viewAllNews).performClick();
        NewsListActivity more = open(editor, NewsListActivity.class);
        // The extras, 7 and 10, are what the list screen sends on, and offset 10 skips the ten
        // items already shown on the editor page.
        assertEquals(7, more.getIntent().getIntExtra("tag", -1));
        assertEquals(10, more.getIntent().getIntExtra("offset", -1));
        // BrowseTest's helpers read the list's adapter, and waitFor covers the asynchronous load.
        waitFor(() -> BrowseTest.adapter(more).getCount() > 0);
        // A single item remains after the first ten.
        assertEquals(Arrays.asList("New flyover opens at Sodala"), BrowseTest.titles(more));
    }
}
