/*
 * Checks the forms: sign-up validation and submission, picking and cropping a picture from the
 * gallery, editing the profile, and uploading news with a chosen category, sub-category,
 * departments and locations. ReadOnlyGallery stands in for the photo app and only lends its files
 * for reading, so a form has to copy a picked picture rather than write to its URI. Results are
 * checked in the field errors, in JKNewsPreference, and on the server itself, by downloading the
 * uploaded image and by reading the stored news back through the editor_news endpoint.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.EditProfileActivity;
import com.lormera.jkjaipurnews.activity.NewsListActivity;
import com.lormera.jkjaipurnews.activity.RegistrationActivity;
import com.lormera.jkjaipurnews.activity.UploadNewNews;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;
import com.lormera.jkjaipurnews.util.CropperActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FormsTest extends RunningApp {

    /**
     * The id must belong to an EditText, or the cast fails.
     */
    private static EditText field(Activity form, int id) {
        return (EditText) form.findViewById(id);
    }

    private static void fill(Activity form, int id, String text) {
        field(form, id).setText(text);
    }

    private static String preference(String key) {
        return JKNewsPreference.getInstance().getStringValue(key);
    }

    @Test
    public void signUpMarksAnIncompleteFormAndSendsAValidOne() {
        NavigationDrawerActivity main = startApp();
        tapMenu(main, "Sign Up");
        RegistrationActivity signUp = open(main, RegistrationActivity.class);
        // A form that fails validation must open no dialog, so the latest dialog is kept here to
        // compare against later.
        Dialog before = ShadowDialog.getLatestDialog();
        signUp.findViewById(R.id.signUp).performClick();
        // An empty submit flags every required field but not the e-mail, so the e-mail is
        // optional.
        for (int id : new int[]{R.id.fullName, R.id.password, R.id.confrimPassword, R.id.phoneNumber, R.id.address}) {
            assertNotNull(field(signUp, id).getError());
        }
        assertNull(field(signUp, R.id.emailId).getError());

        fill(signUp, R.id.fullName, "Kiran Rao");
        fill(signUp, R.id.emailId, "kiran@news.example");
        fill(signUp, R.id.phoneNumber, "5550100009");
        fill(signUp, R.id.address, "C-Scheme, Jaipur");
        fill(signUp, R.id.password, "kiran1");
        fill(signUp, R.id.confrimPassword, "kiran2");
        signUp.findViewById(R.id.signUp).performClick();
        assertEquals("Confirm password must be same as Password", field(signUp, R.id.confrimPassword).getError().toString());
        // A password mismatch stops the submit before any dialog opens.
        assertSame(before, ShadowDialog.getLatestDialog());

        fill(signUp, R.id.confrimPassword, "kiran1");
        signUp.findViewById(R.id.signUp).performClick();
        // A valid form reaches the OTP dialog, and the profile it sent is already stored in
        // preferences.
        dialogTitled("OTP Verification");
        assertEquals("Kiran Rao", preference(JKNewsPreference.USER_NAME));
        assertEquals("C-Scheme, Jaipur", preference(JKNewsPreference.USER_ADDRESS));
    }

    /** A gallery that lends its pictures, files of the app's cache, for reading only. */
    public static class ReadOnlyGallery extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!"r".equals(mode)) {
                throw new FileNotFoundException("read-only: " + uri);
            }
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider has loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the gallery answers: a picked PNG, readable only. */
    private static Intent photo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless, so the quality argument has no effect here.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider is registered under the authority "gallery", which the URI below names.
        Robolectric.setupContentProvider(ReadOnlyGallery.class, "gallery");
        return new Intent().setData(Uri.parse("content://gallery/picked.png"));
    }

    /** Picks the gallery photo for the form's picture and returns the cropper that this starts. */
    private static Intent pickFromGallery(Activity form) throws Exception {
        Intent photo = photo();
        form.findViewById(R.id.editorPic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_image_btn).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivering the photo as the pick's result makes the form start the cropper, whose intent
        // is checked and returned.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, photo);
        Intent crop = shadowOf(form).getNextStartedActivity();
        assertEquals(CropperActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    @Test
    public void aCroppedImageIsSavedAndSentWithTheForm() throws Exception {
        NavigationDrawerActivity main = startApp();
        tapMenu(main, "Sign Up");
        RegistrationActivity signUp = open(main, RegistrationActivity.class);

        Intent crop = pickFromGallery(signUp);
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop).setup().get();
        cropper.findViewById(R.id.cropButton).performClick();
        // The cropper finishes with result code 200, not RESULT_OK, and leaves its bitmap in the
        // static croppedImage field.
        assertEquals(200, shadowOf(cropper).getResultCode());
        assertNotNull(CropperActivity.croppedImage);
        // Returning code 200 to the form makes it save the crop, so exactly one file appears in
        // the app's folder on external storage.
        shadowOf(signUp).receiveResult(crop, 200, null);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "JKNewsApp").listFiles();
        assertEquals(1, saved.length);

        fill(signUp, R.id.fullName, "Nisha Gupta");
        fill(signUp, R.id.phoneNumber, "5550100010");
        fill(signUp, R.id.address, "Raja Park, Jaipur");
        fill(signUp, R.id.password, "nisha1");
        fill(signUp, R.id.confrimPassword, "nisha1");
        fill(signUp, R.id.emailId, "nisha@news.example");
        signUp.findViewById(R.id.signUp).performClick();
        dialogTitled("OTP Verification");
        String image = preference(JKNewsPreference.USER_IMAGE);
        // The server stores the image under a name that starts with EDITOR_. Downloading it and
        // comparing the length with the saved file shows that those bytes were uploaded.
        assertTrue(image.startsWith("EDITOR_"));
        HttpURLConnection served = (HttpURLConnection) new URL(preference(JKNewsPreference.EDITOR_IMAGE_PATH) + image).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals(saved[0].length(), served.getContentLengthLong());
    }

    @Test
    public void editProfileShowsTheSavedProfileAndSavesTheChange() throws Exception {
        NavigationDrawerActivity main = startApp();
        logIn(main, "asha@news.example", "asha123");
        tapMenu(main, "Edit Profile");
        EditProfileActivity edit = open(main, EditProfileActivity.class);
        // A picture is picked but the cropper never runs, so no new image should be sent.
        pickFromGallery(edit);
        // The fields start out filled from the saved profile.
        assertEquals("Asha", field(edit, R.id.fullName).getText().toString());
        assertEquals("5550100001", field(edit, R.id.phoneNumber).getText().toString());
        assertEquals("Old City, Jaipur", field(edit, R.id.address).getText().toString());

        fill(edit, R.id.address, "Bani Park, Jaipur");
        fill(edit, R.id.twitter_link, "https://twitter.example/asha");
        edit.findViewById(R.id.signUp).performClick();
        // The update runs asynchronously, so the test waits for its toast before reading
        // preferences.
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bani Park, Jaipur", preference(JKNewsPreference.USER_ADDRESS));
        assertEquals("https://twitter.example/asha", preference(JKNewsPreference.TWIITER_LINK));
        // No new image was picked: the current one stays
        assertEquals("editor_blue.png", preference(JKNewsPreference.USER_IMAGE));
        // After saving, the screen goes back to NavigationDrawerActivity.
        assertEquals(NavigationDrawerActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // The password the screen does not show stays as it was
        tapMenu(main, "Logout");
        // Logging in again with the old password works, and the new address comes back from the
        // server.
        logIn(main, "asha@news.example", "asha123");
        assertEquals("Bani Park, Jaipur", preference(JKNewsPreference.USER_ADDRESS));
    }

    @Test
    public void uploadMarksMissingFieldsAndStoresTheChosenIds() throws Exception {
        NavigationDrawerActivity main = startApp();
        logIn(main, "ravi@news.example", "ravi123");
        tapMenu(main, "Upload News");
        UploadNewNews upload = open(main, UploadNewNews.class);
        upload.findViewById(R.id.submit).performClick();
        // An empty submit flags the title, the category and the description.
        for (int id : new int[]{R.id.newsTitle, R.id.categoryET, R.id.description}) {
            assertNotNull(field(upload, id).getError());
        }

        upload.findViewById(R.id.categoryET).performClick();
        chooseOne(dialogTitled("Select Category"), 0);
        upload.findViewById(R.id.subcategoryET).performClick();
        chooseOne(dialogTitled("Select Sub-Category"), 1);
        // The second sub-category is Civic, and several departments are joined with a comma and a
        // space.
        assertEquals("Civic", field(upload, R.id.subcategoryET).getText().toString());
        upload.findViewById(R.id.departmentId).performClick();
        chooseSome(dialogTitled("Select Department"), 0, 2);
        assertEquals("Police, Education", field(upload, R.id.departmentId).getText().toString());
        upload.findViewById(R.id.locationId).performClick();
        chooseSome(dialogTitled("Select Location"), 1);
        // Granting the three permissions it asks for opens one gallery
        upload.findViewById(R.id.newsImage).performClick();
        // Tapping the image asks for permissions, which Robolectric records as a started activity
        // with the request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(upload).getNextStartedActivity().getAction());
        Intent photo = photo();
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED, so all three requested permissions are granted.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        Intent pick = shadowOf(upload).getNextStartedActivity();
        // Granting starts exactly one pick intent and nothing after it.
        assertNull(shadowOf(upload).getNextStartedActivity());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, photo);
        fill(upload, R.id.newsTitle, "Lake clean-up drive this weekend");
        fill(upload, R.id.description, "Volunteers meet at Jal Mahal at seven.");
        upload.findViewById(R.id.submit).performClick();
        // The upload runs asynchronously, and the screen finishes once it is done.
        waitFor(upload::isFinishing);

        NewsListActivity mine = BrowseTest.openList(main, "My News", 8);
        assertEquals("Lake clean-up drive this weekend", BrowseTest.adapter(mine).getItem(0).getTitle());
        assertEquals("Pending", BrowseTest.adapter(mine).getItem(0).getPublicationStatus());
        // The server stores ids, not dialog positions: category 0 became cat_id 1, sub-category 1
        // became 12, departments 0 and 2 became 1 and 3, and location 1 became 2.
        JSONObject stored = editorNews("2").getJSONArray("data").getJSONObject(0);
        assertEquals(1, stored.getInt("cat_id"));
        assertEquals(12, stored.getInt("sub_cat_id"));
        // Both sides go through JSONArray.toString, so formatting differences cannot break the
        // comparison.
        assertEquals(new JSONArray("[1,3]").toString(), stored.getJSONArray("departments").toString());
        assertEquals(new JSONArray("[2]").toString(), stored.getJSONArray("locations").toString());
        assertTrue(stored.getJSONArray("images").getJSONObject(0).getString("image").startsWith("NEWS_"));
    }

    /**
     * Selects the item at the index and then presses OK, as a user would.
     */
    private static void chooseOne(MaterialDialog dialog, int index) {
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The same for a multi-choice list: sets every given index, then presses OK.
     */
    private static void chooseSome(MaterialDialog dialog, Integer... indices) {
        dialog.setSelectedIndices(indices);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static JSONObject editorNews(String id) throws Exception {
        // Enabling output turns the HttpURLConnection request into a POST; the body is
        // form-encoded, with an empty tag and offset 0, and the whole response is parsed as one
        // JSON object.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.apiURL() + "editor_news").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("id=" + id + "&tag=&offset=0").getBytes());
        return new JSONObject(new String(connection.getInputStream().readAllBytes()));
    }
}
