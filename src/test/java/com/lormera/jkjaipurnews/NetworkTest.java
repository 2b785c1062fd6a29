/*
 * Checks the app's response parsers and its network helper. The first test feeds hand-written JSON
 * and non-JSON bodies to the models' parseResponse methods and checks the fields they expose. The
 * second drives JKNetworkInstance against a port with nothing listening and then against an
 * unknown path on the running NewsServer. It checks the progress dialog and the toast each failure
 * shows, and that neither failure reaches the callback. Both tests rely on the setup in
 * RunningApp.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lormera.jkjaipurnews.activity.ContactUsActivity;
import com.lormera.jkjaipurnews.model.dashboard.DashboardNews;
import com.lormera.jkjaipurnews.model.dashboard.SideMenuModel;
import com.lormera.jkjaipurnews.model.editor.EditorInfo;
import com.lormera.jkjaipurnews.model.news.NewsListing;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

public class NetworkTest extends RunningApp {

    @Test
    public void answersAreReadIntoTheModels() {
        // A status of 0 gives isStatus false, and the server's message is kept word for word.
        DashboardNews closed = DashboardNews.parseResponse("{\"status\":0,\"message\":\"Down for maintenance\"}");
        assertFalse(closed.isStatus());
        assertEquals("Down for maintenance", closed.getMessage());
        // A status of 2 is not taken as success either, so not every non-zero status counts.
        assertFalse(NewsListing.parseResponse("{\"status\":2}").isStatus());
        // A body that is not JSON does not throw; parseResponse returns a failed listing with a
        // fixed explanation instead.
        NewsListing unreadable = NewsListing.parseResponse("<html>Bad gateway</html>");
        assertFalse(unreadable.isStatus());
        assertEquals("The server sent an answer that could not be read", unreadable.getMessage());

        // Both image base URLs sit at the top level of the answer, not in each item, and each
        // image is an object holding its file name under image.
        NewsListing listing = NewsListing.parseResponse("{\"status\":1,\"message\":\"News\",\"newsimageurl\":\"http://h/news/\","
                + "\"editorimageurl\":\"http://h/editor/\",\"data\":[{\"id\":\"7\",\"title\":\"T\",\"video\":\"\",\"created_on\":\"2026-12-01 09:00:00\","
                + "\"published_by\":\"A B\",\"publisher_id\":\"2\",\"images\":[{\"image\":\"a.png\"}],\"is_slider\":true,\"publication_status\":\"Published\"}]}");
        assertTrue(listing.isStatus());
        assertEquals("http://h/news/", listing.getNewsImageURL());
        assertEquals("http://h/editor/", listing.getEditorImageURL());
        // The cast assumes the parser builds an ArrayList.
        NewsModel item = ((ArrayList<NewsModel>) listing.getNewsModelList()).get(0);
        assertEquals("7", item.getNewsId());
        assertEquals("2", item.getPublisherId());
        assertEquals("a.png", item.getNewsImageList().get(0).getImage());
        assertTrue(item.isSlider());

        // The profile is read from the Info object, and its image_path is what getProfileImage
        // returns.
        EditorInfo editor = EditorInfo.parseResponse("{\"status\":1,\"Info\":{\"id\":\"3\",\"first_name\":\"M\",\"last_name\":\"J\",\"image_path\":\"m.png\"}}");
        assertEquals("m.png", editor.getEditorModel().getProfileImage());
        // Subcategories are nested inside each category, while locations and departments are flat
        // lists, and their ids are JSON numbers read back as ints.
        SideMenuModel menu = SideMenuModel.parseResponse("{\"status\":1,\"category\":[{\"id\":4,\"title\":\"C\",\"subcategory\":[{\"id\":41,\"title\":\"S\"}]}],"
                + "\"location\":[{\"id\":5,\"title\":\"L\"}],\"department\":[{\"id\":6,\"title\":\"D\"}]}");
        assertEquals(41, menu.getCategoryList().get(0).getSubCategoryList().get(0).getSubCategoryId());
        assertEquals("L", menu.getLocationModelList().get(0).getLocationTitle());
        assertEquals(6, menu.getDepartmentModelList().get(0).getDepartmentId());
    }

    @Test
    public void aFailedCallTellsTheUserAndReadsNothing() throws Exception {
        // The activity supplies the context for the dialog and the toasts that JKNetworkInstance
        // shows.
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        int closedPort;
        // Binding port 0 gets a free port from the system, and closing the socket at once leaves a
        // port where nothing listens, so the GET fails at connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A one-element array lets the lambdas record a call, because a lambda can only capture
        // effectively final locals.
        boolean[] read = {false};
        // With true, a progress dialog is showing right after the call and is gone once the
        // failure is reported.
        new JKNetworkInstance(screen, true).callWSGET("http://127.0.0.1:" + closedPort + "/api/dashboard", (data, status) -> read[0] = true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(progress.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not reach the news server"));

        // Clearing the toast record makes the next wait see only the toast of the second call.
        ShadowToast.reset();
        // An unknown path makes NewsServer answer HTTP 404, and the toast reports that code.
        new JKNetworkInstance(screen, false).callWSPOST(server.apiURL() + "no_such_call", new java.util.HashMap<>(), (data, status) -> read[0] = true);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
        // Covers both calls: neither the refused connection nor the 404 reached the callback.
        assertFalse(read[0]);
    }
}
