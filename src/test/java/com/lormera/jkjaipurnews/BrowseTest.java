/*
 * Checks the browsing flows: lists opened from side menu entries for categories, sub-categories
 * and locations, paging when the list is scrolled, what a tap on an item or on its editor opens,
 * and search. openList, adapter and titles are package-level helpers that the other test classes
 * reuse as well. Each list screen loads its items asynchronously and is told what to list through
 * its int "tag" extra, so openList checks the tag and then waits for the first page.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lormera.jkjaipurnews.activity.EditorInfo;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.NewsDetail;
import com.lormera.jkjaipurnews.activity.NewsListActivity;
import com.lormera.jkjaipurnews.adapter.NewsAdapter;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseTest extends RunningApp {

    /** The list screen the menu entry opens, once its first page has arrived. */
    static NewsListActivity openList(NavigationDrawerActivity main, String entry, int tag) {
        tapMenu(main, entry);
        NewsListActivity list = open(main, NewsListActivity.class);
        // The default of -1 makes a missing extra fail this check as well as a wrong one.
        assertEquals(tag, list.getIntent().getIntExtra("tag", -1));
        // Without this wait, callers could read the adapter before the first page arrives and see
        // an empty list.
        waitFor(() -> adapter(list).getCount() > 0);
        return list;
    }

    static NewsAdapter adapter(NewsListActivity list) {
        return (NewsAdapter) ((ListView) list.findViewById(R.id.listView)).getAdapter();
    }

    /**
     * Titles are kept in adapter order, so a comparison checks both which items are listed and the
     * order they come in.
     */
    static List<String> titles(NewsListActivity list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            titles.add(adapter(list).getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    public void sideMenuListsOnlyTheChosenCategoryOrLocation() {
        NavigationDrawerActivity main = startApp();
        NewsListActivity sports = openList(main, "Sports", 1);
        assertEquals(Arrays.asList("School football league kicks off", "Jaipur wins the state cricket final"), titles(sports));
        assertEquals("Sports", sports.getTitle().toString());

        // Sub-category entries appear as indented labels in the menu and share tag 2.
        NewsListActivity cricket = openList(main, "  - Cricket", 2);
        assertEquals(Arrays.asList("Jaipur wins the state cricket final"), titles(cricket));

        // A row used again for news without an image keeps nothing of the earlier item's image
        NewsListActivity civic = openList(main, "  - Civic", 2);
        ListView listView = (ListView) civic.findViewById(R.id.listView);
        // A new row is inflated for item 0 and then rebound to item 4 below, in the same way a
        // ListView reuses scrolled-out rows.
        View row = adapter(civic).getView(0, null, listView);
        ImageView image = (ImageView) row.findViewById(R.id.newsImage);
        // Item 0's image has to finish loading first; otherwise the null drawable checked below
        // would prove nothing.
        waitFor(() -> image.getDrawable() != null);
        assertEquals("Ward meeting on parks", adapter(civic).getItem(4).getTitle());
        adapter(civic).getView(4, row, listView);
        assertNull(image.getDrawable());
        // Tapping the now empty image must open no preview dialog, so the latest dialog has to be
        // the same object as before.
        Dialog shown = ShadowDialog.getLatestDialog();
        image.performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Location lists use tag 3, and their titles can come from different categories.
        NewsListActivity vaishali = openList(main, "Vaishali Nagar", 3);
        assertEquals(Arrays.asList("School football league kicks off", "Metro phase two survey begins", "Signal timers at ten crossings",
                "Night buses on three routes", "New flyover opens at Sodala"), titles(vaishali));
    }

    @Test
    public void listLoadsTheNextPageOnScrollingAndOpensItsItems() {
        NewsListActivity city = openList(startApp(), "City", 1);
        // The first page holds ten items.
        assertEquals(10, adapter(city).getCount());
        ListView listView = (ListView) city.findViewById(R.id.listView);
        // Selecting the last loaded row, index 9, triggers the next page, which here adds one item
        // for a total of 11.
        listView.setSelection(9);
        waitFor(() -> adapter(city).getCount() == 11);
        assertEquals("New flyover opens at Sodala", adapter(city).getItem(10).getTitle());

        // A plain item opens NewsDetail; the editor name on its row opens EditorInfo with the
        // editor id passed as a string.
        shadowOf(listView).performItemClick(0);
        open(city, NewsDetail.class);
        adapter(city).getView(0, null, listView).findViewById(R.id.editorName).performClick();
        EditorInfo editor = open(city, EditorInfo.class);
        assertEquals("1", editor.getIntent().getStringExtra("editorId"));
        assertEquals("Walled city heritage walk video", adapter(city).getItem(5).getTitle());
        // Item 5 is a video, so it opens the player, and the list screen finishes as it does so.
        shadowOf(listView).performItemClick(5);
        open(city, PlayerViewDemoActivity1.class);
        assertTrue(city.isFinishing());
    }

    @Test
    public void searchListsTheMatchingNews() {
        NavigationDrawerActivity main = startApp();
        tapMenu(main, "Search News");
        MaterialDialog search = (MaterialDialog) ShadowDialog.getLatestDialog();
        search.getInputEditText().setText("Cricket");
        search.getActionButton(DialogAction.POSITIVE).performClick();
        NewsListActivity found = open(main, NewsListActivity.class);
        // Search results open the same list screen with tag 9.
        assertEquals(9, found.getIntent().getIntExtra("tag", -1));
        waitFor(() -> adapter(found).getCount() > 0);
        assertEquals(Arrays.asList("Jaipur wins the state cricket final"), titles(found));
    }
}
