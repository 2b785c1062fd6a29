/*
 * Builds the sign-up screen. The form is checked locally, then sent as a POST with an optional
 * profile picture, and a reply with status 1 logs in with the same email and password before
 * returning to the drawer screen. The picture comes from a bottom dialog and passes through a
 * permission check, the gallery or camera, and then CropperActivity; onActivityResult chains these
 * steps by request code. The cropped bitmap is written to a JPEG file kept in imageFile, which the
 * sign-up click reads. Dialog actions clear imageFile before each new pick, so a cancelled pick
 * leaves no earlier picture to send.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.interfaces.LoginCallBack;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity {
    private EditText fullName, emailId, password, phoneNumber, confirmPassword, address,
            description, fb_link, twitter_link, linked_in_link, google_link;
    private Button signUp;
    private ImageView editorPic;
    private Dialog dialog;
    /**
     * Picture file sent with the sign-up request; null until a crop has been saved, and reset to
     * null by the dialog's pick and remove actions.
     */
    private File imageFile;
    private boolean saveImage = false;
    /**
     * URI of the latest image: set to the camera output file before capture, then replaced by any
     * URI returned in the result data.
     */
    private Uri mCapturedImageURI;
    private final static int PIC_CROP = 200;
    private final static int PICK_FROM_CAM = 100;   //Take photo from camera
    private final static int GALLERY_INTENT_CALLED = 5; //Take photo from gallery

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // context comes from BaseActivity; it is set before initViews because the click handlers,
        // dialogs and toasts all use it.
        context = RegistrationActivity.this;
        setTitle("Sign Up");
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


        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid marks every failing field, so nothing is sent until all required fields
                // pass.
                if (isValid()) {
                    // Every text value is trimmed by getText; imageFile may be null when no
                    // picture was picked.
                    HashMap<String, Object> mParams = new Mapping().getSignUpParams(getText(fullName),
                            getText(emailId), getText(phoneNumber), getText(address), getText(fb_link),
                            getText(twitter_link), getText(linked_in_link), getText(google_link),
                            getText(description), getText(password), imageFile);
                    // The first argument of onResponse is parsed as the JSON reply; a reply that
                    // is not JSON only gets a printed stack trace.
                    new JKNetworkInstance(context, true).callWSPOST(Constant.getRegistrationURL(), mParams, new StringParser() {
                        @Override
                        public void onResponse(String url, AjaxStatus status) {

                            try {
                                JSONObject jsonObject = new JSONObject(url);
                                // Status 1 means the account was created, so the same trimmed
                                // email and password are reused to log in right away.
                                if (jsonObject.getInt("status") == 1) {
                                    loginProcess(getText(emailId), getText(password), null, new LoginCallBack() {
                                        @Override
                                        public void isSuccess(boolean isSuccess) {
                                            if (isSuccess) {
                                                // Leaves through onBackPressed, which opens
                                                // NavigationDrawerActivity and finishes this screen.
                                                onBackPressed();
                                            }
                                        }
                                    });
                                } else {
                                    // Any other status shows the server's message field; a missing
                                    // message key throws JSONException, which is caught below.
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
            public void onClick(View v) {
                // Passing true asks for a runtime permission check before the picker opens.
                setPermission(editorPic, true);
            }
        });

    }

    /**
     * Returns trimmed text, so an entry made only of spaces counts as empty.
     */
    private String getText(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * Runs every check rather than stopping at the first, so each failing field shows its own
     * error at once. For example, an empty name plus mismatched passwords marks both fields and
     * returns false. Name, password, confirmation, phone and address are required; the other
     * fields are not checked.
     */
    private boolean isValid() {
        boolean isValid = true;
        if (TextUtils.isEmpty(fullName.getText().toString().trim())) {
            isValid = false;
            fullName.setError("Please enter your name");
        }
        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            isValid = false;
            password.setError("Password is required");
        }
        if (TextUtils.isEmpty(confirmPassword.getText().toString().trim())) {
            isValid = false;
            confirmPassword.setError("Confirm Password is required");
        } else {
            // The passwords are compared only when a confirmation was typed, so an empty
            // confirmation shows the required message instead of the mismatch message.
            if (!password.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
                isValid = false;
                confirmPassword.setError("Confirm password must be same as Password");
            }
        }
        if (TextUtils.isEmpty(phoneNumber.getText().toString().trim())) {
            isValid = false;
            phoneNumber.setError("Contact Number is required");
        }
        if (TextUtils.isEmpty(address.getText().toString().trim())) {
            isValid = false;
            address.setError("Your Address is required");
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        // Back, including the call made after a successful login, always opens
        // NavigationDrawerActivity and finishes this activity.
        super.onBackPressed();
        startActivity(new Intent(context, NavigationDrawerActivity.class));
        finish();
    }


    /**
     * One request code covers the camera, write-storage and read-storage permissions together.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 111;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // setPermission is called with check false for each granted entry.
                // imagePickerDialog ignores calls while its dialog is showing, so several grants
                // open only one picker.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                        setPermission(editorPic, false);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * With check true on API 23 and up, any missing permissions among camera, write storage and
     * read storage are requested. The picker opens here only if all three are already granted;
     * otherwise a toast is shown and the picker waits for onRequestPermissionsResult. With check
     * false, or below API 23, the picker opens directly.
     */
    void setPermission(ImageView iv_profile_pic, boolean check) {
        if (check && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            int PermissionWrite = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int PermissionRead = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            boolean isGranted = true;
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
                isGranted = false;
            }
            if (PermissionWrite != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isGranted = false;
            }
            if (PermissionRead != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                isGranted = false;
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_EXTERNAL_STORAGE);
            }
            if (isGranted) {
                imagePickerDialog(iv_profile_pic);
            } else {
                Toast.makeText(context, "Please check your settings and give permissions to app", Toast.LENGTH_LONG).show();
            }
        } else {
            imagePickerDialog(iv_profile_pic);
        }
    }


    public Uri getImageUri(Context inContext, Bitmap inImage) {
        // Copies the bitmap into the media store and returns the resulting content URI, which
        // CropperActivity receives as captureURI.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // For a camera shot with EXTRA_OUTPUT, the data intent can be null, which leaves the
            // file URI set by doTakePhotoAction in place. A gallery pick replaces it with the
            // chosen image's URI.
            if (data != null) {
                mCapturedImageURI = data.getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        //Code called for taking photo from camera
        if (requestCode == PICK_FROM_CAM && resultCode == Activity.RESULT_OK) {
            try {
                // Reads the downsampled photo, republishes it through the media store and hands
                // that URI to the cropper.
                Bitmap bm = getBitmap(mCapturedImageURI);
                Intent intent = new Intent(context, CropperActivity.class);
                intent.putExtra("captureURI", getImageUri(context, bm).toString());
                startActivityForResult(intent, PIC_CROP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // This check does not depend on the request code: any result whose result code equals
            // PIC_CROP, with a static cropped bitmap present, is treated as a finished crop.
            if (resultCode == PIC_CROP && CropperActivity.croppedImage != null) {
                saveImage = true;
                editorPic.setImageBitmap(CropperActivity.croppedImage);
                String filePath = "";
                // If the crop source is already a file in the app's JKNewsApp folder, that file is
                // overwritten; otherwise a new timestamped file is made there.
                if (CropperActivity.capturURI.toString().contains("JKNewsApp")) {
                    filePath = savetoMemory(CropperActivity.croppedImage, CropperActivity.capturURI);
                } else {
                    filePath = savetoMemory(CropperActivity.croppedImage, Uri.fromFile(getImagePath()));
                }

                // savetoMemory returns the path even if writing failed, so imageFile is set either
                // way.
                imageFile = new File(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Code called for taking photo from gallery
        if (requestCode == GALLERY_INTENT_CALLED && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                Bitmap bm = getBitmap(uri);

                // Paths that start like web or Google-provided sources are rejected with a toast
                // instead of being cropped.
                String Image_Path = uri.getPath();
                if (Image_Path.startsWith("http://") || Image_Path.startsWith("https://") || Image_Path.startsWith("com.google.")) {
                    Toast.makeText(context, "Selected folder is invalid, please select profile image again.", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context, CropperActivity.class);
                    intent.putExtra("captureURI", getImageUri(context, bm).toString());
                    startActivityForResult(intent, PIC_CROP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes any existing file at the URI's path, then writes the bitmap as JPEG at quality 90
     * whatever the file extension. A write error is only printed, and the path is still returned.
     */
    private String savetoMemory(Bitmap b, Uri uri) {
        File myFile = new File(uri.getPath());
        if (myFile.exists()) {
            myFile.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(myFile);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myFile.getPath();
    }

    /**
     * Shared result of getBitmap; it keeps its last value between calls.
     */
    Bitmap bm = null;

    /**
     * Opens the URI through the content resolver and decodes it downsampled. BitmapFactory rounds
     * inSampleSize down to a power of two, so 5 acts as 4 and a 4000x3000 photo decodes to about
     * 1000x750.
     */
    public Bitmap getBitmap(Uri mCapturedImageURI) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 5;

        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(
                    mCapturedImageURI, "r");
            System.out.println("fileDescriptor.........." + fileDescriptor);
        } catch (FileNotFoundException e) {
            // Only shows a toast. fileDescriptor stays null, so the decode step below throws, and
            // that exception reaches the callers' catch blocks in onActivityResult.
            Toast.makeText(context, "Please select another image", Toast.LENGTH_LONG).show();
            System.out.println("Error1" + e.getMessage());
            e.printStackTrace();
        }

        try {
            bm = BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, bitmapOptions);
            System.out.println("bm..........." + bm);
            fileDescriptor.close();
        } catch (IOException e) {
            System.out.println("Error2" + e.getMessage());
            e.printStackTrace();
        }
        return bm;
    }

    void imagePickerDialog(final ImageView iv_profile_pic) {
        // A new dialog is built only when none is showing, so repeated calls while it is up do
        // nothing.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.image_picker_dialog);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is not cancelable, so it closes only through its buttons.
            dialog.setCancelable(false);

            final Button capturebtn = (Button) dialog.findViewById(R.id.capture_image_btn);
            final Button gallerybtn = (Button) dialog.findViewById(R.id.gallery_image_btn);
            final Button cancelbtn = (Button) dialog.findViewById(R.id.cancel_image_btn);
            final Button removebtn = (Button) dialog.findViewById(R.id.remove_image_btn);

            // Remove and capture are hidden, which leaves gallery and cancel visible; listeners
            // are still attached to the hidden buttons below.
            removebtn.setVisibility(View.GONE);
            capturebtn.setVisibility(View.GONE);

            capturebtn.setOnClickListener(open_camera_click_listner);
            gallerybtn.setOnClickListener(open_gallery_click_listner);
            cancelbtn.setOnClickListener(dismissDialogClickListner);
            capturebtn.setText(context.getString(R.string.take_photo));
            capturebtn.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            capturebtn.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            gallerybtn.setText(context.getString(R.string.choose_exisiting_photo));
            gallerybtn.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            gallerybtn.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            cancelbtn.setText(context.getString(R.string.cancel_small));
            cancelbtn.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            cancelbtn.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            removebtn.setText(context.getString(R.string.remove));
            removebtn.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            removebtn.setBackgroundColor(context.getResources().getColor(android.R.color.white));

            dialog.findViewById(R.id.remove_image_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Drops the picture, so sign-up sends none and the placeholder image is shown.
                    imageFile = null;
                    iv_profile_pic.setImageBitmap(null);
                    iv_profile_pic.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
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
            dialog.dismiss();
            // Cleared first, so a cancelled pick leaves no previous picture to send.
            imageFile = null;

            // The result comes back to onActivityResult under GALLERY_INTENT_CALLED.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_INTENT_CALLED);
        }
    };

    View.OnClickListener open_camera_click_listner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            imageFile = null;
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
     * Check if external memory (SDCARD) is available for writing.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Builds a file path in the JKNewsApp folder under the external storage root, named from the
     * current time; for example, 1500000000000 ms gives USER_IMG_1500000000000.png. The folder is
     * created if absent, and an existing file of that name is deleted. Two calls in the same
     * millisecond get the same name.
     */
    public static File getImagePath() {
        String root = Environment.getExternalStorageDirectory() + "/JKNewsApp/";
        File myDir = new File(root);
        File file = new File(myDir, "USER_IMG_" + getUniqueTimeValue() + ".png");
        if (!myDir.exists()) {
            if (myDir.mkdirs()) {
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
     * Returns the current time in milliseconds as a decimal string.
     */
    public static String getUniqueTimeValue() {
        long milliseconds = System.currentTimeMillis();

        return "" + milliseconds;
    }

    private void doTakePhotoAction() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isExternalStorageWritable()) {
            // Stored before launch so onActivityResult can still find the photo when the camera
            // returns no data intent.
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
            // Without mounted external storage, nothing is launched and only a log line is
            // written.
            Log.d("Space is not available", "SD CARD Not Available");
        }

    }
}
