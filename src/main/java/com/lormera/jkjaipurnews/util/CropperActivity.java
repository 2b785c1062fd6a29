/*
 * Loads the picture from the content resolver into a crop view; the crop button stores the crop
 * and finishes. Results go through static fields, not the result Intent, so they stay readable
 * after this screen is gone.
 */
package com.lormera.jkjaipurnews.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.activity.BaseActivity;

import java.io.IOException;

/**
 * Crops the image of the "captureURI" extra. The result stays in croppedImage and capturURI, and
 * the screen finishes with the result code PIC_CROP that its callers test.
 */
public class CropperActivity extends BaseActivity {

    public static final int PIC_CROP = 200;
    public static Bitmap croppedImage;
    public static Uri capturURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        setTitle("Crop Image");
        // Cleared so a crop left from an earlier run is not mistaken for this one.
        croppedImage = null;
        capturURI = Uri.parse(getIntent().getStringExtra("captureURI"));
        final CropImageView cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        try {
            cropImageView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), capturURI));
        } catch (IOException e) {
            e.printStackTrace();
            showToast("The image could not be opened");
            // Finishing without setResult leaves the result code at RESULT_CANCELED, and the
            // return skips setting up the button.
            finish();
            return;
        }
        findViewById(R.id.cropButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedImage = cropImageView.getCroppedImage();
                // A custom code, 200, not RESULT_OK.
                setResult(PIC_CROP);
                finish();
            }
        });
    }
}
