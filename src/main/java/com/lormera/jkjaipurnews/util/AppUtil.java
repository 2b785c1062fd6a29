/*
 * Small display helpers: coloured text, date formatting and an image dialog. The first two are
 * static, while showImageInDialog needs an AppUtil instance.
 */
package com.lormera.jkjaipurnews.util;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtil
{
    /**
     * The text in the app's primary colour, as dialog titles show it.
     */
    public static CharSequence getPrimaryColorText(String text)
    {
        SpannableString coloured = new SpannableString(text);
        // Reads the colour through AppController, so the application object must exist when this
        // runs.
        int colour = AppController.getInstance().getResources().getColor(R.color.colorPrimary);
        // The span runs from 0 to the text's length, e.g. 0 to 5 for "Login".
        coloured.setSpan(new ForegroundColorSpan(colour), 0, coloured.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloured;
    }

    public static String getFormattedDate(Date date, SimpleDateFormat format)
    {
        return format.format(date);
    }

    /**
     * Shows the image at the URL, loaded through the given ImageLoader, in a dialog.
     */
    public void showImageInDialog(Context context, String title, String url, ImageLoader imageLoader)
    {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        ImageView imageView = new ImageView(context);
        // Keeps the image's aspect ratio inside the dialog.
        imageView.setAdjustViewBounds(true);
        dialog.setContentView(imageView);
        // The loader fetches asynchronously, so the dialog can show empty until the image arrives.
        imageLoader.displayImage(url, imageView);
        dialog.show();
    }
}
