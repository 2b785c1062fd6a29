/*
 * Runs a form for composing and uploading a news item: a title, a category and optional
 * sub-category picked from lists, a video URL, several departments and locations, a description
 * and one image from the gallery. All pick lists come from the side-menu model held by
 * AppController. The chosen category and sub-category ids ride on their EditText tags, and
 * departments and locations are kept in two lists. Tapping the image goes through a
 * runtime-permission check to the gallery picker, and onActivityResult decodes the pick, writes a
 * PNG copy under a JKNewsApp folder on external storage and records it in imageFile. Submit
 * validates, turns the selections into JSON id arrays and posts everything, going back to the
 * drawer screen when the reply's status is 1.
 */
package com.lormera.jkjaipurnews.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.model.dashboard.Category;
import com.lormera.jkjaipurnews.model.dashboard.DepartmentModel;
import com.lormera.jkjaipurnews.model.dashboard.LocationModel;
import com.lormera.jkjaipurnews.model.dashboard.SideMenuModel;
import com.lormera.jkjaipurnews.model.dashboard.SubCategory;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.util.CropperActivity;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.Mapping;
import com.lormera.jkjaipurnews.webconnect.StringParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadNewNews extends BaseActivity {

    /**
     * The category and sub-category fields are tapped, not typed: their tags hold the selected
     * integer ids, which submit reads back with an int cast.
     */
    private EditText newsTitle, categoryET, subcategoryET, videoURL, departmentId, locationId, description;
    private Button submit;
    /**
     * These lists are rebuilt in dialog order on each confirmed non-empty multi-choice and cleared
     * on Cancel, and each entry is sent as an object holding only its id.
     */
    private ArrayList<DepartmentModel> selectedDepartmentList = new ArrayList<>();
    private ArrayList<LocationModel> selectedLocationList = new ArrayList<>();
    private ImageView newsImage;
    /**
     * The PNG that goes with the upload; it is set to null each time the picker opens, so it stays
     * null until a pick is decoded and saved.
     */
    private File imageFile;
    /**
     * Used as the request code of the camera intent; onActivityResult then sends the decoded photo
     * to CropperActivity.
     */
    private static final int PICK_FROM_CAM = 100;
    /**
     * onActivityResult compares this with the result code, not the request code, so the cropper
     * must finish with 200 as its result for the crop to be taken.
     */
    private static final int PIC_CROP = 200;
    public static final int REQUEST_EXTERNAL_STORAGE = 111;//provide a unique value greater than 0
    private boolean saveImage = false;
    /**
     * getBitmap stores each decode here and returns this field, so an IOException during decoding
     * makes it return the previous bitmap.
     */
    Bitmap bm = null;
    /**
     * Set by doTakePhotoAction to the camera's target file, then replaced in onActivityResult by
     * the result intent's data whenever an intent comes back.
     */
    private Uri mCapturedImageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The inherited context field is used by every dialog, toast and request here, so it is
        // set before initViews wires the listeners.
        context = this;
        setTitle("Upload New News");
        initViews();
    }

    /**
     * Binds the views and attaches one listener to each picker field, the submit button and the
     * image; the listeners share state only through the view tags and the two selection lists.
     */
    private void initViews() {


        newsTitle = (EditText) findViewById(R.id.newsTitle);
        categoryET = (EditText) findViewById(R.id.categoryET);
        subcategoryET = (EditText) findViewById(R.id.subcategoryET);
        videoURL = (EditText) findViewById(R.id.videoURL);
        departmentId = (EditText) findViewById(R.id.departmentId);
        locationId = (EditText) findViewById(R.id.locationId);
        description = (EditText) findViewById(R.id.description);
        submit = (Button) findViewById(R.id.submit);
        newsImage = (ImageView) findViewById(R.id.newsImage);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // isValid marks every failing field at once; nothing is sent while any required
                // field is empty.
                if (isValid()) {

                    JSONArray departmentArray = new JSONArray();

                    // Each selected department becomes {"id": value}; for example, departments
                    // with ids 3 and 7 give [{"id":3},{"id":7}]. An entry whose put throws is
                    // logged and left out.
                    for (DepartmentModel model : selectedDepartmentList) {
                        try {
                            departmentArray.put(new JSONObject().put("id", model.getDepartmentId()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    JSONArray locationArray = new JSONArray();

                    for (LocationModel model : selectedLocationList) {
                        try {
                            locationArray.put(new JSONObject().put("id", model.getLocationId()));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // With no selection the ids go out as empty strings; sub-category is never
                    // required, so an empty sub_cat_id is normal.
                    String sub_cat_id = "", cat_id = "";
                    if (subcategoryET.getTag() != null) {
                        sub_cat_id = String.valueOf((int) subcategoryET.getTag());
                    }

                    if (categoryET.getTag() != null) {
                        cat_id = String.valueOf((int) categoryET.getTag());
                    }

                    // The user id comes from the stored preferences; the image File is passed as
                    // well and may be null when no image was saved.
                    HashMap<String, Object> map = new Mapping().getUploadNews(getText(newsTitle), JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_ID),
                            cat_id, sub_cat_id, getText(videoURL), getText(description), departmentArray, locationArray, imageFile);

                    JKNetworkInstance jkNetworkInstance = new JKNetworkInstance(context, true);
                    jkNetworkInstance.callWSPOSTMaxTime(Constant.getAddNewsURL(), map, new StringParser() {
                        @Override
                        public void onResponse(String data, AjaxStatus status) {
                            try {
                                // Only status 1 counts as success: it shows the server message,
                                // tries to delete the image folder and leaves through
                                // onBackPressed, which opens the drawer activity. A reply that is
                                // not JSON is only logged, and the form stays as it was.
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.getInt("status") == 1) {
                                    showToast(jsonObject.getString("message"));
                                    File dir = new File(Environment.getExternalStorageDirectory() + "/" + "JKNewsApp/");
                                    dir.delete();
                                    onBackPressed();
                                } else {
                                    showSimpleDialog(context, getString(R.string.server_error), jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        categoryET.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The titles are listed in the same order as getCategoryList, so the dialog index
                // maps straight back to the Category at that position.
                ArrayList<String> mList = new ArrayList<>();
                final SideMenuModel model = AppController.getInstance().getSideMenuModel();
                for (Category obj : model.getCategoryList()) {
                    mList.add(obj.getCategoryTitle());
                }
                new MaterialDialog.Builder(context)
                        .title("Select Category")
                        .items(mList)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which is -1 when no row was chosen. A new category clears the
                                // sub-category, because sub-categories belong to one category.
                                if (which > -1) {
                                    subcategoryET.setText(null);
                                    subcategoryET.setTag(null);
                                    categoryET.setText(model.getCategoryList().get(which).getCategoryTitle());
                                    categoryET.setTag(model.getCategoryList().get(which).getCategoryId());
                                }
                                // Returning true lets the chosen row stand as the selection.
                                return true;
                            }
                        })
                        .positiveText("Select").callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        categoryET.setTag(null);
                        categoryET.setText(null);
                        dialog.dismiss();
                    }
                })
                        .negativeText("Cancel").show();
            }
        });

        subcategoryET.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Sub-categories are looked up by the category id in the tag, so a category must
                // be chosen first.
                if (categoryET.getTag() == null) {
                    showToast("Please select Category First");
                } else {
                    // getCategoryData returns null when no category has this id; the null and
                    // empty cases both end in the toast below.
                    if (getCategoryData((int) categoryET.getTag()) != null && getCategoryData((int) categoryET.getTag()).size() > 0) {


                        ArrayList<String> mList = new ArrayList<>();

                        final List<SubCategory> subCategories = getCategoryData((int) categoryET.getTag());

                        for (SubCategory obj : subCategories) {
                            mList.add(obj.getSubCategoryTitle());
                        }
                        new MaterialDialog.Builder(context)
                                .title("Select Sub-Category")
                                .items(mList)
                                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // Only the visible title and its id are copied; the
                                        // category tag is left unchanged.
                                        if (which > -1) {
                                            subcategoryET.setText(subCategories.get(which).getSubCategoryTitle());
                                            subcategoryET.setTag(subCategories.get(which).getSubCategoryId());
                                        }
                                        return true;
                                    }
                                })
                                .positiveText("Select").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                subcategoryET.setTag(null);
                                subcategoryET.setText(null);
                                dialog.dismiss();
                            }
                        })
                                .negativeText("Cancel").show();


                    } else {
                        showToast("No Sub-Category is available, please select different category.");
                    }

                }
            }
        });


        departmentId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ArrayList<String> mList = new ArrayList<>();
                final SideMenuModel model = AppController.getInstance().getSideMenuModel();
                // The titles are listed in the same order as getDepartmentModelList, so each index
                // from which selects the matching model.
                for (DepartmentModel obj : model.getDepartmentModelList()) {
                    mList.add(obj.getDepartmentTitle());
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title("Select Department")
                        .items(mList)
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // An empty choice keeps the earlier list and text; a non-empty one
                                // replaces both. For example, picking two rows shows "Health,
                                // Police" and stores those two models.
                                if (which != null && which.length > 0) {
                                    selectedDepartmentList.clear();
                                    for (int index : which)
                                        selectedDepartmentList.add(model.getDepartmentModelList().get(index));
                                    departmentId.setText(TextUtils.join(", ", text));
                                }

                                return true; // allow selection
                            }
                        })
                        .positiveText("Select").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Cancel drops every department selection and the field text.
                                super.onNegative(dialog);
                                selectedDepartmentList.clear();
                                departmentId.setText(null);
                                dialog.dismiss();
                            }
                        })
                        .negativeText("Cancel");

                builder.show();
            }
        });

        locationId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ArrayList<String> mList = new ArrayList<>();
                final SideMenuModel model = AppController.getInstance().getSideMenuModel();
                // Built the same way as the department list, indexed by the order of
                // getLocationModelList.
                for (LocationModel obj : model.getLocationModelList()) {
                    mList.add(obj.getLocationTitle());
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title("Select Location")
                        .items(mList)
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // An empty choice keeps the earlier locations; a non-empty one
                                // replaces the list and joins the titles with ", ".
                                if (which != null && which.length > 0) {
                                    selectedLocationList.clear();
                                    for (int index : which)
                                        selectedLocationList.add(model.getLocationModelList().get(index));
                                    locationId.setText(TextUtils.join(", ", text));
                                }

                                return true; // allow selection
                            }
                        })
                        .positiveText("Select").callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // Cancel drops every location selection and the field text.
                                selectedLocationList.clear();
                                locationId.setText(null);
                                dialog.dismiss();
                            }
                        })
                        .negativeText("Cancel");

                builder.show();
            }
        });

        newsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes setPermission check runtime permissions before the picker
                // opens.
                setPermission(newsImage, true);
            }
        });
    }

    /**
     * Does a linear scan of the current categories and returns the sub-category list of the first
     * one whose id matches, or null when none does.
     */
    private List<SubCategory> getCategoryData(int categoryId) {
        SideMenuModel model = AppController.getInstance().getSideMenuModel();
        for (Category obj : model.getCategoryList()) {
            if (categoryId == obj.getCategoryId()) {
                return obj.getSubCategoryList();
            }
        }
        return null;
    }

    /**
     * Trims surrounding whitespace, so text made only of spaces is sent as an empty string.
     */
    private String getText(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * Checks title, category text and description without stopping at the first failure, so each
     * empty field gets its own error; category is checked by its text, which is set together with
     * its tag.
     */
    private boolean isValid() {

        boolean status = true;
        if (TextUtils.isEmpty(newsTitle.getText().toString().trim())) {
            status = false;
            newsTitle.setError("News Title is requried");
        }
        if (TextUtils.isEmpty(categoryET.getText().toString().trim())) {
            status = false;
            categoryET.setError("Please select News Category");
        }
        if (TextUtils.isEmpty(description.getText().toString().trim())) {
            status = false;
            description.setError("News Detail is required");
        }

        return status;
    }

    @Override
    public void onBackPressed() {
        // Back and a successful submit both end here: super finishes this screen, then the drawer
        // activity is started.
        super.onBackPressed();
        startActivity(new Intent(context, NavigationDrawerActivity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {

                // The picker opens once, for the first granted entry, with no permission recheck
                // because false is passed.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                        setPermission(newsImage, false);
                        break;
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                    }
                }
            }
            // Other request codes go to the superclass handler. If every entry above was denied,
            // the denials are only logged and no picker opens.
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * On API 23 and up with a check requested, any of camera, write or read storage that is
     * missing is requested in one batch. The picker then opens only when all three were already
     * granted; otherwise a toast shows and onRequestPermissionsResult opens the picker once a
     * grant arrives. For example, with only camera granted, write and read are requested and the
     * toast appears.
     */
    void setPermission(ImageView imageView, boolean isPermissionRequired) {

        if (isPermissionRequired && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            boolean status = true;
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
                status = false;
            }
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                status = false;
            }
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                status = false;
            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_EXTERNAL_STORAGE);
            }

            if (status) {
                imagePickerDialog(imageView);
            } else {
                Toast.makeText(context, "Please check your settings and give permissions to app", Toast.LENGTH_LONG).show();
            }


        } else {
            imagePickerDialog(imageView);
        }


    }

    /**
     * Each call inserts the bitmap into the device's MediaStore images under the title "Title" and
     * returns the new entry's Uri, so every call adds a gallery entry.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (data != null) {
                // The returned data Uri replaces the stored one for camera and gallery results
                // alike.
                mCapturedImageURI = data.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A camera result is decoded, added to MediaStore, and that entry's Uri string is handed
        // to CropperActivity as "captureURI".
        if (requestCode == PICK_FROM_CAM && resultCode == Activity.RESULT_OK) {

            try {
                Bitmap b = getBitmap(mCapturedImageURI);

                Intent i = new Intent(context, CropperActivity.class);
                i.putExtra("captureURI", getImageUri(context, b).toString());
                startActivityForResult(i, PIC_CROP);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        try {
            // The crop output is read from CropperActivity's static fields; either branch writes a
            // new timestamped PNG under JKNewsApp, and its path becomes imageFile.
            if (resultCode == PIC_CROP) {

                if (CropperActivity.croppedImage != null) {
                    saveImage = true;
                    newsImage.setImageBitmap(CropperActivity.croppedImage);

                    String path;
                    if (CropperActivity.capturURI.toString().contains("JKNewsApp")) {
                        path = savetoMemory(CropperActivity.croppedImage, CropperActivity.capturURI);
                    } else {
                        path = savetoMemory(CropperActivity.croppedImage, Uri.fromFile(getImagePath()));
                    }
                    imageFile = new File(path);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        // Everything below handles only a successful gallery pick; cancelled picks and other codes
        // stop here.
        if (requestCode != GALLERY_INTENT_CALLED || resultCode != Activity.RESULT_OK) {
            return;
        }


        try {
            Uri i = data.getData();

            Bitmap bm = getBitmap(i);
            String Image_Path = i.getPath();

            // Uris whose path looks remote or comes from a Google provider are rejected with a
            // toast, and imageFile stays null from when the picker opened.
            if (Image_Path.startsWith("http://") || Image_Path.startsWith("https://") || Image_Path.startsWith("com.google.")) {
                Toast.makeText(context, "Selected folder is invalid, please select profile image again.", Toast.LENGTH_LONG).show();
            } else {
                newsImage.setImageBitmap(bm);
                // The saved PNG is the downsampled bitmap from getBitmap, and it also gets its own
                // MediaStore entry through getImageUri.
                String path = savetoMemory(bm, getImageUri(context, bm));
                imageFile = new File(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the JKNewsApp folder if needed and writes the bitmap as a PNG named by the current
     * millisecond; the quality value has no effect on PNG, which is lossless. The path is returned
     * even when the write failed.
     */
    private String savetoMemory(Bitmap finalBitmap, Uri fileUri) {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/" + "JKNewsApp/");
        myDir.mkdirs();
        File file = new File(myDir, "NEWS_IMG_" + getUniqueTimeValue() + ".png");
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * Opens the Uri read-only and decodes a reduced bitmap. BitmapFactory rounds inSampleSize down
     * to a power of two, so 5 acts as 4: a 4000x3000 image decodes at 1000x750.
     */
    public Bitmap getBitmap(Uri mCapturedImageURI) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        AssetFileDescriptor fileDescriptor = null;
        try {
            // The descriptor is opened for reading. A Uri that cannot be opened shows the toast
            // and leaves the descriptor null.
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(mCapturedImageURI, "r");
            System.out.println("fileDescriptor.........." + fileDescriptor);
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Please select another image", Toast.LENGTH_LONG).show();
            System.out.println("Error1" + e.getMessage());
            e.printStackTrace();
        }
        try {
            // When opening failed the descriptor is null, and the NullPointerException here is not
            // caught by the IOException handler; it reaches the caller's catch block in
            // onActivityResult.
            bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            System.out.println("bm..........." + bm);
            fileDescriptor.close();
        } catch (IOException e) {
            System.out.println("Error2" + e.getMessage());
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Clears imageFile before launching the gallery picker, so a cancelled or rejected pick leaves
     * no image for submit; the result returns with GALLERY_INTENT_CALLED.
     */
    void imagePickerDialog(ImageView imageView) {
        imageFile = null;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_INTENT_CALLED);
    }

    /**
     * Only a fully mounted state counts, so storage mounted read-only returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a timestamped PNG path in JKNewsApp, creates the folder when it is missing and
     * deletes any file already at that path; the file itself is not created here.
     */
    public static File getImagePath() {
        File myDir = new File(Environment.getExternalStorageDirectory() + "/" + "JKNewsApp/");
        File file = new File(myDir, "NEWS_IMG_" + getUniqueTimeValue() + ".png");

        if (!myDir.exists()) {
            if (myDir.mkdirs()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } else if (file.exists()) {
            file.delete();
        }
        return file;
    }

    /**
     * Returns the epoch milliseconds as text. Two calls within the same millisecond give the same
     * value.
     */
    public static String getUniqueTimeValue() {
        long now = System.currentTimeMillis();
        return "" + now;
    }

    /**
     * Asks a camera app to write the photo to a new file from getImagePath; the result comes back
     * as PICK_FROM_CAM. When storage is not mounted only a log line is written, and when no camera
     * app exists the exception is logged.
     */
    private void doTakePhotoAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isExternalStorageWritable()) {
            mCapturedImageURI = Uri.fromFile(getImagePath());
            System.out.println("mCapturedImageURI111........." + mCapturedImageURI);

            try {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                intent.putExtra("return-data", false);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, PICK_FROM_CAM);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("Space is not available", "SD CARD Not Available");
        }
    }

    /**
     * Request code for gallery picks, checked in onActivityResult before the gallery branch runs.
     */
    private static final int GALLERY_INTENT_CALLED = 5;

    /**
     * Dismisses the chooser dialog and then does the same as imagePickerDialog: clears imageFile
     * and launches the gallery picker.
     */
    View.OnClickListener open_gallery_click_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            imageFile = null;
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_INTENT_CALLED);
        }
    };

    /**
     * Dismisses the chooser dialog, clears imageFile and starts the camera capture.
     */
    View.OnClickListener open_camera_click_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            imageFile = null;
            doTakePhotoAction();
        }
    };


    /**
     * Checks for null and for a showing dialog before dismissing, so it can run when no dialog is
     * open.
     */
    View.OnClickListener dismissDialogClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
    };


    /**
     * The chooser dialog that all three listeners above close.
     */
    private Dialog dialog;

}
