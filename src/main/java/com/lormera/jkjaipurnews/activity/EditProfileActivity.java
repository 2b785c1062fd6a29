/*
 * Lets a logged-in user edit the profile cached in JKNewsPreference and change their picture,
 * reusing the sign-up layout with the password fields hidden. On create the fields are filled from
 * preferences. Save validates them, builds a parameter map through Mapping, posts it with
 * JKNetworkInstance, and writes the returned Info object back to preferences before returning to
 * NavigationDrawerActivity. A picture change runs in this order: tap, permission check, picker
 * dialog, gallery or camera, onActivityResult, CropperActivity, then a saved file held in
 * imageFile for the next save. The fields mCapturedImageURI, dialog and imageFile carry state
 * between these separate callbacks.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.util.CropperActivity;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.Mapping;
import com.lormera.jkjaipurnews.webconnect.StringParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {

    private EditText fullName;
    private EditText emailId;
    private EditText password;
    private EditText phoneNumber;
    private Button signUp;
    private ImageView editorPic;
    /**
     * Uri of the image being handled. doTakePhotoAction sets it before the camera starts, and
     * onActivityResult replaces it whenever the result intent is non-null, so a camera result with
     * no data keeps the preset file Uri.
     */
    private Uri mCapturedImageURI;
    /**
     * Kept as a field so the button listeners can dismiss it and imagePickerDialog can avoid
     * building a second dialog while one is showing.
     */
    private Dialog dialog;
    /**
     * Request code for the combined camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 111;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static final int GALLERY_INTENT_CALLED = 5;
    /**
     * File holding the saved cropped picture. Null means no new picture, and save then sends the
     * editorPic tag instead. Choosing gallery, camera or remove resets it to null.
     */
    private File imageFile;
    /**
     * Request code for the camera capture launched in doTakePhotoAction.
     */
    private static final int PICK_FROM_CAM = 100;
    /**
     * Code used both to start CropperActivity and, in onActivityResult, compared against the
     * result code to detect a finished crop.
     */
    private static final int PIC_CROP = 200;
    /**
     * Set to true once a cropped bitmap has been shown in editorPic.
     */
    private boolean saveImage = false;
    private EditText confirmPassword;
    /**
     * Holds the bitmap from the latest getBitmap call, which returns this field rather than a
     * local.
     */
    Bitmap bm = null;
    private EditText address;
    private EditText fb_link;
    private EditText twitter_link;
    private EditText linked_in_link;
    private EditText google_link;
    private EditText description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sign-up layout is reused, and initViews adapts it for editing.
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Stores this activity in the shared context field that the toasts, dialogs and network
        // calls below rely on.
        context = this;
        setTitle("Edit Profile");

        // Must run after setContentView, because initViews looks up views in that layout.
        initViews();
    }

    private void initViews() {
        fullName = (EditText) findViewById(R.id.fullName);
        emailId = (EditText) findViewById(R.id.emailId);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confrimPassword);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        fb_link = (EditText) findViewById(R.id.fb_link);
        twitter_link = (EditText) findViewById(R.id.twitter_link);
        linked_in_link = (EditText) findViewById(R.id.linked_in_link);
        google_link = (EditText) findViewById(R.id.google_link);
        address = (EditText) findViewById(R.id.address);
        description = (EditText) findViewById(R.id.description);
        signUp = (Button) findViewById(R.id.signUp);
        editorPic = (ImageView) findViewById(R.id.editorPic);

        // Both password fields are hidden, so this screen offers no way to type a new password.
        // The hidden field's text is still sent as it stands.
        password.setVisibility(View.GONE);
        confirmPassword.setVisibility(View.GONE);

        /*
         * Set Editor info
         */
        google_link.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.GOOGLE_LINK));
        fb_link.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.FB_LINK));
        twitter_link.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.TWIITER_LINK));
        linked_in_link.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.LINKEDIN_LINK));
        description.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_DESCRIPTION));
        address.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_ADDRESS));
        phoneNumber.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_PHONE));
        // The phone is shown read-only. isValid still requires it, so save passes that check only
        // when the stored phone value is non-empty.
        phoneNumber.setEnabled(false);
        emailId.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_EMAIL));
        fullName.setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_NAME));
        // The picture URL is the stored base path joined to the stored file name, for example
        // "base/" plus "pic.jpg" gives "base/pic.jpg".
        ImageLoader.getInstance().displayImage(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.EDITOR_IMAGE_PATH) + JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_IMAGE), editorPic);
        // The tag keeps the bare stored file name so that save can send it when no new picture was
        // cropped.
        editorPic.setTag(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_IMAGE));

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent unless every required field is filled. isValid marks each empty
                // field with an error.
                if (isValid()) {
                    // The last argument is a File when a crop produced imageFile, and otherwise
                    // the String tag. The map can therefore carry either type in that slot.
                    HashMap<String, Object> paramUpdateProfile = new Mapping()
                            .getEditProfileParams(
                                    JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_ID),
                                    getText(fullName),
                                    getText(emailId),
                                    getText(phoneNumber),
                                    getText(address),
                                    getText(fb_link),
                                    getText(twitter_link),
                                    getText(linked_in_link),
                                    getText(google_link),
                                    getText(description),
                                    getText(password),
                                    (imageFile != null) ? imageFile : String.valueOf(editorPic.getTag())
                            );
                    // Posts the map to the update-profile URL. The reply arrives as a string in
                    // onResponse.
                    JKNetworkInstance updateProfile = new JKNetworkInstance(context, true);
                    updateProfile.callWSPOST(Constant.getUpdateProfileURL(), paramUpdateProfile, new StringParser() {
                        @Override
                        public void onResponse(String response, AjaxStatus status) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A status of 1 means success. Any other status shows the server's
                                // message in a dialog and leaves the screen open.
                                if (jsonObject.getInt("status") == 1) {
                                    showToast(jsonObject.getString("message"));

                                    // Refreshes every cached profile value from the returned Info
                                    // object so later screens show the edited data. USER_IMAGE
                                    // takes the server's image_path, which replaces the name that
                                    // was used as the tag.
                                    JKNewsPreference.getInstance().saveBooleanValue(JKNewsPreference.IS_LOGGED_IN, true);
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_ID, jsonObject.getJSONObject("Info").getString("id"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_NAME, jsonObject.getJSONObject("Info").getString("first_name"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_EMAIL, jsonObject.getJSONObject("Info").getString("email"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_PHONE, jsonObject.getJSONObject("Info").getString("phone"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_ADDRESS, jsonObject.getJSONObject("Info").getString("address"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_IMAGE, jsonObject.getJSONObject("Info").getString("image_path"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_DESCRIPTION, jsonObject.getJSONObject("Info").getString("description"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.FB_LINK, jsonObject.getJSONObject("Info").getString("fb_link"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.TWIITER_LINK, jsonObject.getJSONObject("Info").getString("twitter_link"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.LINKEDIN_LINK, jsonObject.getJSONObject("Info").getString("linkedin_link"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.GOOGLE_LINK, jsonObject.getJSONObject("Info").getString("google_link"));

                                    // The two base URLs are read from the top-level object, not
                                    // from Info.
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.EDITOR_IMAGE_PATH, jsonObject.getString("editorimageurl"));
                                    JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.NEWS_IMAGE_PATH, jsonObject.getString("newsimageurl"));

                                    // Leaves the screen through the overridden onBackPressed,
                                    // which relaunches the drawer activity.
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

        editorPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true asks for the runtime permission check on Android M and later before
                // the picker opens.
                setPermission(editorPic, true);
            }
        });

    }

    /**
     * Returns the field text trimmed at both ends, so "  abc " is sent as "abc".
     */
    private String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Logs in with the given email and password and, on status 1, stores the same Info fields and
     * base URLs as the update handler does. It then leaves through onBackPressed.
     */
    private void loginProcess(String email, String password) {
        Mapping m = new Mapping();
        HashMap<String, Object> loginParams = m.getLoginParams(email, password);
        JKNetworkInstance login = new JKNetworkInstance(context, true);
        login.callWSPOST(Constant.getLoginURL(), loginParams, new StringParser() {
            @Override
            public void onResponse(String response, AjaxStatus status) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        JKNewsPreference.getInstance().saveBooleanValue(JKNewsPreference.IS_LOGGED_IN, true);
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_ID, jsonObject.getJSONObject("Info").getString("id"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_NAME, jsonObject.getJSONObject("Info").getString("first_name"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_EMAIL, jsonObject.getJSONObject("Info").getString("email"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_PHONE, jsonObject.getJSONObject("Info").getString("phone"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_ADDRESS, jsonObject.getJSONObject("Info").getString("address"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_IMAGE, jsonObject.getJSONObject("Info").getString("image_path"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_DESCRIPTION, jsonObject.getJSONObject("Info").getString("description"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.FB_LINK, jsonObject.getJSONObject("Info").getString("fb_link"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.TWIITER_LINK, jsonObject.getJSONObject("Info").getString("twitter_link"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.LINKEDIN_LINK, jsonObject.getJSONObject("Info").getString("linkedin_link"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.GOOGLE_LINK, jsonObject.getJSONObject("Info").getString("google_link"));

                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.EDITOR_IMAGE_PATH, jsonObject.getString("editorimageurl"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.NEWS_IMAGE_PATH, jsonObject.getString("newsimageurl"));

                        onBackPressed();
                        // The toast is shown after onBackPressed, which has already called finish
                        // on this activity.
                        showToast(jsonObject.getString("message"));
                    } else {
                        showSimpleDialog(context, getString(R.string.server_error), jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each check runs on its own instead of stopping at the first failure, so every empty field
     * gets its error at once. With name and address blank, both show errors and the method returns
     * false.
     */
    private boolean isValid() {
        boolean isValidFlag = true;
        if (TextUtils.isEmpty(fullName.getText().toString().trim())) {
            isValidFlag = false;
            fullName.setError("Please enter your name");
        }
        if (TextUtils.isEmpty(phoneNumber.getText().toString().trim())) {
            isValidFlag = false;
            phoneNumber.setError("Contact Number is required");
        }
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            isValidFlag = false;
            address.setError("Your Address is required");
        }

        return isValidFlag;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The drawer activity is then started and this
        // screen finished.
        super.onBackPressed();
        Intent onBackPressed = new Intent(context, NavigationDrawerActivity.class);
        // With CLEAR_TOP, an existing NavigationDrawerActivity in the task has the activities
        // above it cleared instead of a new copy being stacked on top.
        onBackPressed.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(onBackPressed);
        finish();
    }


    /**
     * Opens the picker straight away when no check is needed or the platform is below M. Otherwise
     * it checks camera, write and read storage, and requests any that are missing.
     */
    void setPermission(ImageView editorPic, boolean isPermissionRequired) {
        if (isPermissionRequired && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            boolean permissionFlag = true;
            // Each missing permission is added to the list and clears the flag. If only read is
            // missing, the list is [READ_EXTERNAL_STORAGE] and the flag is false.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
                permissionFlag = false;
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionFlag = false;
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionFlag = false;
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // The request is asynchronous. The user's answers arrive later in
                // onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
                requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_EXTERNAL_STORAGE);
            }
            // The picker opens here only when all three permissions were already granted at this
            // call. Otherwise the toast appears alongside the system prompt.
            if (permissionFlag) {
                imagePickerDialog(editorPic);
            } else {
                Toast.makeText(context, "Please check your settings and give permissions to app", Toast.LENGTH_LONG).show();
            }
        } else {
            imagePickerDialog(editorPic);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Each granted entry calls setPermission with false, which skips the checks and
                // opens the picker. A single grant is enough, even if others were denied. Several
                // grants cause several calls, but imagePickerDialog does nothing while its dialog
                // is showing, so only one dialog appears.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                        setPermission(editorPic, false);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                    }
                }
            }
            // Ends this case so the default branch does not run for this request code.
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Writes the bitmap into the shared MediaStore image collection under the title "Title", and
     * returns the Uri parsed from the string insertImage gives back. This turns a decoded bitmap
     * into a Uri that CropperActivity can open.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Handles three results: a gallery pick, a camera capture and a finished crop. The first two
     * decode the image and hand it to CropperActivity, and the crop result saves the picture into
     * imageFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Camera results often carry no data, and in that case the Uri preset in
            // doTakePhotoAction is kept.
            if (data != null) {
                mCapturedImageURI = data.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            // Gallery branch: decodes the picked image, then checks where it came from before
            // cropping.
            if (requestCode == GALLERY_INTENT_CALLED && resultCode == Activity.RESULT_OK) {
                try {
                    mCapturedImageURI = data.getData();
                    Bitmap bm = getBitmap(mCapturedImageURI);
                    String Image_Path = mCapturedImageURI.getPath();
                    if (!Image_Path.startsWith("http://") && !Image_Path.startsWith("https://") && !Image_Path.startsWith("com.google.")) {
                        Intent intent = new Intent(context, CropperActivity.class);
                        // The cropper receives a new MediaStore copy of the downsampled bitmap,
                        // not the picked Uri itself.
                        intent.putExtra("captureURI", getImageUri(context, bm).toString());
                        startActivityForResult(intent, PIC_CROP);
                    } else {
                        Toast.makeText(context, "Selected folder is invalid, please select profile image again.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Camera branch: reads back the full image that the camera wrote to the file Uri set
            // before launch.
            if (requestCode == PICK_FROM_CAM && resultCode == Activity.RESULT_OK) {
                try {
                    Bitmap bitmap = getBitmap(mCapturedImageURI);
                    Intent intent = new Intent(context, CropperActivity.class);
                    intent.putExtra("captureURI", getImageUri(context, bitmap).toString());
                    startActivityForResult(intent, PIC_CROP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A finished crop is recognised by a result code of PIC_CROP, whatever the request
            // code. The bitmap and Uri are read from static fields of CropperActivity.
            if (resultCode == PIC_CROP) {

                try {
                    if (CropperActivity.croppedImage != null) {
                        String Image_Path = "";
                        saveImage = true;
                        editorPic.setImageBitmap(CropperActivity.croppedImage);

                        // A Uri containing "JKNewsApp" points into this app's folder, so that file
                        // is overwritten. Any other Uri gets a new file from getImagePath.
                        if (CropperActivity.capturURI.toString().contains("JKNewsApp")) {
                            Image_Path = savetoMemory(CropperActivity.croppedImage, CropperActivity.capturURI);
                        } else {
                            Uri uri = Uri.fromFile(getImagePath());
                            Image_Path = savetoMemory(CropperActivity.croppedImage, uri);
                        }
                        // The returned path becomes the upload file for the next save.
                        imageFile = new File(Image_Path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Deletes any existing file at the Uri path, then writes the bitmap as JPEG at quality 90.
     */
    private String savetoMemory(Bitmap finalBitmap, Uri uri) {
        File myFile = new File(uri.getPath());
        if (myFile.exists()) {
            myFile.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(myFile);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the write succeeded, because write errors are only
        // printed.
        return myFile.getPath();
    }

    /**
     * Opens the Uri through the content resolver and decodes a downsampled bitmap from its file
     * descriptor. The result is stored in the bm field and also returned.
     */
    public Bitmap getBitmap(Uri mCapturedImageURI) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoder rounds inSampleSize down to a power of two, so 5 acts as 4. A 4000x3000
        // image decodes to 1000x750, about one sixteenth of the pixels.
        options.inSampleSize = 5;
        AssetFileDescriptor fileDescriptor = null;
        try {
            // The file is opened for reading. If it cannot be opened, the null descriptor makes
            // the next block throw a NullPointerException after the toast. IOException does not
            // catch it, so the caller's catch handles it.
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(mCapturedImageURI, "r");
            System.out.println("fileDescriptor.........." + fileDescriptor);
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Please select another image", Toast.LENGTH_LONG).show();
            System.out.println("Error1" + e.getMessage());
            e.printStackTrace();
        }

        try {
            // Decodes from the open descriptor, then closes it. A null result from the decoder
            // leaves bm null.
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
     * dialog to display for selecting image from Gallery or from Camera.
     */
    void imagePickerDialog(final ImageView imageView) {

        // A new dialog is built only when none is showing, so repeated taps or permission
        // callbacks do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.image_picker_dialog);

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back or an outside tap does not close it. Only the buttons do.
            dialog.setCancelable(false);

            Button capture_image_btn = (Button) dialog.findViewById(R.id.capture_image_btn);
            Button gallery_image_btn = (Button) dialog.findViewById(R.id.gallery_image_btn);
            Button cancel_image_btn = (Button) dialog.findViewById(R.id.cancel_image_btn);
            Button remove_image_btn = (Button) dialog.findViewById(R.id.remove_image_btn);

            // Remove and capture are hidden, so the dialog offers gallery and cancel. Listeners
            // are still attached to the hidden buttons.
            remove_image_btn.setVisibility(View.GONE);
            capture_image_btn.setVisibility(View.GONE);

            capture_image_btn.setOnClickListener(open_camera_click_listner);
            gallery_image_btn.setOnClickListener(open_gallery_click_listner);
            cancel_image_btn.setOnClickListener(dismissDialogClickListner);
            capture_image_btn.setText(getString(R.string.take_photo));
            capture_image_btn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            capture_image_btn.setBackgroundColor((getResources().getColor(android.R.color.white)));

            gallery_image_btn.setText(getString(R.string.choose_exisiting_photo));
            gallery_image_btn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            gallery_image_btn.setBackgroundColor((getResources().getColor(android.R.color.white)));

            cancel_image_btn.setText(getString(R.string.cancel_small));
            cancel_image_btn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            cancel_image_btn.setBackgroundColor((getResources().getColor(android.R.color.white)));

            remove_image_btn.setText(getString(R.string.remove));
            remove_image_btn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            remove_image_btn.setBackgroundColor((getResources().getColor(android.R.color.white)));


            // Remove clears imageFile and shows the placeholder image. The tag is left as it is,
            // so a later save sends the stored file name.
            dialog.findViewById(R.id.remove_image_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageFile = null;
                    imageView.setImageBitmap(null);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            });
            dialog.show();
        }
    }

    View.OnClickListener open_gallery_click_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before the picker starts. imageFile is cleared so that a
            // cancelled pick leaves save sending the tag.
            dialog.dismiss();
            imageFile = null;
            // Picks from the external MediaStore images. The result returns to onActivityResult
            // with GALLERY_INTENT_CALLED.
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, GALLERY_INTENT_CALLED);
        }
    };

    View.OnClickListener open_camera_click_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            imageFile = null;
            // Same reset as the gallery path, then the camera intent is launched.
            doTakePhotoAction();
        }
    };

    View.OnClickListener dismissDialogClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    /**
     * method to check is external directory is available or not.
     *
     * @return boolean
     */
    public static boolean isExternalStorageWritable() {
        // Only the MEDIA_MOUNTED state, meaning mounted for reading and writing, counts as
        // writable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * create filepath to store the image in external directory.
     *
     * @return File
     */
    public static File getImagePath() {
        // Uses a folder named JKNewsApp under the external storage root. onActivityResult checks
        // for the same name to decide whether to overwrite a crop in place.
        File baseDir = new File(Environment.getExternalStorageDirectory() + "/JKNewsApp/");
        // The name comes from the current time in milliseconds, for example 123456 gives
        // "USER_IMG_123456.png".
        File file = new File(baseDir, "USER_IMG_" + getUniqueTimeValue() + ".png");
        // Creates the folder when it is missing and deletes any file with the same name, so the
        // returned File never points at old data. Two calls in the same millisecond would return
        // the same name.
        if (!baseDir.exists()) {
            if (baseDir.mkdirs()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
        return file;
    }

    /**
     * Get unique value of current system date and time.
     *
     * @return String
     */
    public static String getUniqueTimeValue() {
        // Milliseconds since the epoch, turned into a string by concatenation.
        long milis = System.currentTimeMillis();
        return "" + milis;
    }

    /**
     * Send click event to capture image from camera.
     */
    private void doTakePhotoAction() {
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isExternalStorageWritable()) {
            // The Uri is set before launch. EXTRA_OUTPUT makes the camera app write the full image
            // to this file, which onActivityResult then reads back.
            mCapturedImageURI = Uri.fromFile(getImagePath());
            System.out.println("mCapturedImageURI111........." + mCapturedImageURI);
            try {
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                mIntent.putExtra("return-data", false);
                mIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(mIntent, PICK_FROM_CAM);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            // When storage is not mounted, nothing is launched and only a debug log is written.
            Log.d("Space is not available", "SD CARD Not Available");
        }
    }
}
