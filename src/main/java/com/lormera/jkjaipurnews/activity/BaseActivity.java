/*
 * Base activity for the app's screens: it sets up a shared context and image display options, then
 * offers helpers that subclasses call. The helpers cover dialogs, toasts, sharing text and opening
 * the editor page. Others work out whether a news item is a YouTube video and, if so, its id and
 * thumbnail URL. popularNews uses those helpers to fill a LinearLayout with one tappable tile per
 * news item, and hands the chosen item to the next screen as a sticky EventBus event. loginProcess
 * posts credentials, stores the returned profile in preferences and then runs showOTPDialog, which
 * sets the logged-in flag only after the OTP matches.
 */
package com.lormera.jkjaipurnews.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.interfaces.LoginCallBack;
import com.lormera.jkjaipurnews.model.news.NewsImage;
import com.lormera.jkjaipurnews.model.news.NewsModel;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;
import com.lormera.jkjaipurnews.util.AppUtil;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.Mapping;
import com.lormera.jkjaipurnews.webconnect.StringParser;
import com.lormera.jkjaipurnews.youtube.PlayerViewDemoActivity1;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity
{
    /**
     * Set in onCreate; showToast, popularNews and the login helpers use it, so they must not run
     * before onCreate.
     */
    protected Context context;
    /**
     * Caches every image shown with these options in both memory and on disk.
     */
    public DisplayImageOptions options;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        // Display Image Options
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * True only after showOTPDialog has accepted a matching OTP and saved the flag.
     */
    protected boolean isLoggedIn()
    {
        return JKNewsPreference.getInstance().getBooleanValue(JKNewsPreference.IS_LOGGED_IN);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        switch (id)
        {
        // The action bar Up arrow behaves like the back button, so no parent activity is needed.
        case android.R.id.home:
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Show plain simple dialog
     *
     * @param mContext
     * @param title
     * @param message
     */

    public void showSimpleDialog(Context mContext, String title, String message)
    {
        // The title is passed through AppUtil.getPrimaryColorText before display; the only button
        // is the platform's OK text.
        new MaterialDialog.Builder(mContext).title(AppUtil.getPrimaryColorText(title)).content(message).positiveText(mContext.getString(android.R.string.ok)).show();
    }

    public void showSimpleDialog(Context mContext, String message)
    {
        new MaterialDialog.Builder(mContext).content(message).positiveText(mContext.getString(android.R.string.ok)).show();
    }

    /**
     * Share Content
     *
     * @param mSubject
     * @param mContent
     */

    public void shareContent(String mSubject, String mContent)
    {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, mContent);
        // The chooser lets the user pick any app that accepts plain text, with the subject and
        // body as extras.
        startActivity(Intent.createChooser(sharingIntent, "Share News Using"));
    }

    /**
     * Show Toast
     *
     * @param msg
     */

    public void showToast(String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Redirect to Editor Info Page
     *
     * @param mActivity
     * @param editorId
     * @param isFinish
     */

    public void redirectToEditorPage(Activity mActivity, String editorId, boolean isFinish)
    {
        // The intent starts from this activity, but when isFinish is true it is mActivity that is
        // finished, which may be a different activity.
        Intent i = new Intent(mActivity, EditorInfo.class);
        i.putExtra("editorId", editorId);
        startActivity(i);
        if (isFinish)
        {
            mActivity.finish();
        }
    }

    /**
     * Check News Has Video or Image Content
     *
     * @param model
     * @return
     */

    public boolean hasVideoContent(NewsModel model)
    {
        // A null or empty video field counts as image content. The "youtube" match is case
        // sensitive, so a URL containing "YouTube" in that case also counts as image content.
        return !TextUtils.isEmpty(model.getVideo()) && model.getVideo().contains("youtube");
    }

    /**
     * Get YouTube Thumbnail URL
     *
     * @param model
     * @return
     */

    public String getYouTubeThumbnailURL(NewsModel model)
    {
        // Builds the URL from the id returned by getYouTubeVideoId, so it has the same
        // preconditions: the video field must be non-null.
        return "http://img.youtube.com/vi/" + getYouTubeVideoId(model) + "/1.jpg";
    }

    /**
     * Get the YouTube video id, the "v=" value of the video URL
     *
     * @param model
     * @return
     */

    public String getYouTubeVideoId(NewsModel model)
    {
        String video_id;

        // Throws on a null video field; callers check hasVideoContent first.
        String videoURL = model.getVideo();
        // The id follows "v=", or in the embed form is the last part of the path
        int idStart = videoURL.contains("v=") ? videoURL.indexOf("v=") + 2 : videoURL.lastIndexOf("/") + 1;

        // Example: for "watch?v=ab&t=1", "v=" sits at 6, so idStart is 8; "&" is found at 10, so
        // the id is substring(8, 10) = "ab". Without "&" the id runs to the end of the string, for
        // example "embed/ab" gives "ab".
        if (videoURL.indexOf("&", idStart) > 0)
        {
            video_id = videoURL.substring(idStart, videoURL.indexOf("&", idStart));
        }
        else
        {
            video_id = videoURL.substring(idStart);
        }
        return video_id;
    }

    private void changeLayoutHeightWidth(View layout)
    {
        // The params come from the parent passed to inflate in popularNews; they are non-null only
        // because a parent was given there.
        ViewGroup.LayoutParams params = layout.getLayoutParams();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int deviceHeight = displayMetrics.heightPixels;
        int deviceWidth = displayMetrics.widthPixels;

        // Each tile is 40% of the screen in each direction; on a 1080x1920 screen that is 432x768
        // pixels.
        params.width = (int) (deviceWidth * 0.40f);
        params.height = (int) (deviceHeight * 0.40f);

        layout.setLayoutParams(params);
    }

    public void popularNews(ArrayList<NewsModel> newsModelArrayList, LinearLayout parentView, final Activity activity)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Clears old tiles first, so repeated calls replace the list rather than append to it.
        parentView.removeAllViews();

        for (int i = 0; i < newsModelArrayList.size(); i++)
        {
            View view = layoutInflater.inflate(R.layout.image_item, parentView, false);

            // Change Layout Height Width
            changeLayoutHeightWidth(view);

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(newsModelArrayList.get(i).getTitle());

            // The tile's tag carries the whole NewsModel, which the click listener below reads
            // back.
            view.setTag(newsModelArrayList.get(i));

            if (!hasVideoContent(newsModelArrayList.get(i)))
            {
                // Only the first image with a non-empty name is shown, and the loop breaks after
                // it. The URL is the editor image base URL plus that name. If no entry has a name,
                // the image view gets neither a picture nor a click listener.
                for (NewsImage newsImage : newsModelArrayList.get(i).getNewsImageList())
                {
                    if (!TextUtils.isEmpty(newsImage.getImage()))
                    {
                        ImageLoader.getInstance().displayImage(AppController.getInstance().getEditorImageURL() + newsImage.getImage(), imageView);

                        imageView.setTag(AppController.getInstance().getEditorImageURL() + newsImage.getImage());
                        // Tapping the picture opens the full URL, read back from the view's tag,
                        // in AppUtil's image dialog.
                        imageView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                AppUtil appUtil = new AppUtil();
                                appUtil.showImageInDialog(activity, null, (String) v.getTag(), ImageLoader.getInstance());
                            }
                        });
                        break;
                    }
                }
            }
            else
            {
                // Video items show the YouTube thumbnail instead of a news image, and tapping it
                // opens the thumbnail in the same image dialog.
                String imageURL = getYouTubeThumbnailURL(newsModelArrayList.get(i));

                ImageLoader.getInstance().displayImage(imageURL, imageView);

                imageView.setTag(imageURL);
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AppUtil appUtil = new AppUtil();
                        appUtil.showImageInDialog(activity, null, (String) v.getTag(), ImageLoader.getInstance());
                    }
                });
            }

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NewsModel model = (NewsModel) v.getTag();
                    if (hasVideoContent(model))
                    {
                        // The model is posted as a sticky event so the activity started next can
                        // still receive it after it subscribes. Video items open the player, and
                        // all other items open NewsDetail.
                        EventBus.getDefault().postSticky(model);
                        startActivity(new Intent(activity, PlayerViewDemoActivity1.class));
                    }
                    else
                    {
                        EventBus.getDefault().postSticky(model);
                        startActivity(new Intent(activity, NewsDetail.class));
                    }
                }
            });
            parentView.addView(view);
        }
    }

    public void loginProcess(String emailId, String password, final Dialog dialog, LoginCallBack loginCallBack)
    {
        // Reports false before the request, so the caller sees failure unless the OTP step later
        // reports true.
        if (loginCallBack != null)
        {
            loginCallBack.isSuccess(false);
        }

        JKNetworkInstance networkInstance = new JKNetworkInstance(context, true);

        networkInstance.callWSPOST(Constant.getLoginURL(), new Mapping().getLoginParams(emailId, password), new StringParser()
        {
            @Override
            public void onResponse(String data, AjaxStatus status)
            {
                try
                {
                    // A status of 1 means success. Any other status shows the server's message in
                    // a dialog under the server error title.
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("status") == 1)
                    {
                        // Each getString throws JSONException if its key is absent. In that case
                        // the fields after it are not saved and the OTP dialog is not shown,
                        // because the catch block only prints the stack trace.
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_ID, jsonObject.getJSONObject("Info").getString("id"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_NAME, jsonObject.getJSONObject("Info").getString("first_name"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_EMAIL, jsonObject.getJSONObject("Info").getString("email"));
                        // The password entered here is stored so that the Resend OTP button can
                        // log in again without asking for it.
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_PASSWORD, password);
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_PHONE, jsonObject.getJSONObject("Info").getString("phone"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_ADDRESS, jsonObject.getJSONObject("Info").getString("address"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_IMAGE, jsonObject.getJSONObject("Info").getString("image_path"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.USER_DESCRIPTION, jsonObject.getJSONObject("Info").getString("description"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.FB_LINK, jsonObject.getJSONObject("Info").getString("fb_link"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.TWIITER_LINK, jsonObject.getJSONObject("Info").getString("twitter_link"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.LINKEDIN_LINK, jsonObject.getJSONObject("Info").getString("linkedin_link"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.GOOGLE_LINK, jsonObject.getJSONObject("Info").getString("google_link"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.OTP_CODE, jsonObject.getJSONObject("Info").getString("otp_code"));

                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.EDITOR_IMAGE_PATH, jsonObject.getString("editorimageurl"));
                        JKNewsPreference.getInstance().saveStringValue(JKNewsPreference.NEWS_IMAGE_PATH, jsonObject.getString("newsimageurl"));

                        if (dialog != null)
                        {
                            dialog.dismiss();
                        }
                        // Any login dialog is closed before the OTP dialog opens; the callback is
                        // passed on so that OTP success can be reported.
                        showOTPDialog(loginCallBack);
                    }
                    else
                    {
                        showSimpleDialog(context, getString(R.string.server_error), jsonObject.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showOTPDialog(final LoginCallBack loginCallBack)
    {
        // The input must be exactly 6 characters long. Because of autoDismiss(false), the dialog
        // stays open until one of the callbacks below dismisses it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title("OTP Verification").content("Please enter your OTP Code").inputType(InputType.TYPE_CLASS_NUMBER).inputRangeRes(6, 6, android.R.color.holo_red_dark)
                .input("Enter OTP Code", null, new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input)
                    {
                        if (!TextUtils.isEmpty(input))
                        {
                            // The entry is compared, ignoring case, with the OTP saved by
                            // loginProcess. With a null callback this test always fails, so the
                            // user is told the OTP is incorrect.
                            if (loginCallBack != null && input.toString().equalsIgnoreCase(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.OTP_CODE)))
                            {
                                // Save Login Success Preference to check user is logged in or not
                                JKNewsPreference.getInstance().saveBooleanValue(JKNewsPreference.IS_LOGGED_IN, true);
                                loginCallBack.isSuccess(true);
                                dialog.dismiss();
                                showToast("Logged In Successful");
                            }
                            else
                            {
                                showToast("Entered OTP is Incorrect");
                                // Keeps the dialog on screen so the user can try again.
                                dialog.show();
                            }
                        }
                        else
                        {
                            showToast("Please enter your OTP Code for Login");
                            dialog.show();
                        }
                    }
                }).callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        super.onNegative(dialog);
                        String email;
                        String password;
                        // The email is used as the login id if one is saved; otherwise the saved
                        // phone number is used.
                        if (!TextUtils.isEmpty(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_EMAIL)))
                        {
                            email = JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_EMAIL);
                        }
                        else
                        {
                            email = JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_PHONE);
                        }
                        password = JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_PASSWORD);

                        // Both values are read before the preferences are cleared, since clearing
                        // wipes them. The new login call then fetches a fresh OTP.
                        JKNewsPreference.getInstance().clearPreference();

                        // No dialog is passed, so there is nothing to dismiss on success; a new
                        // OTP dialog opens with the same callback.
                        loginProcess(email, password, null, loginCallBack);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog)
                    {
                        super.onNeutral(dialog);
                        // Cancelling clears the preferences, discarding the profile and OTP saved
                        // by loginProcess, and leaves the user logged out.
                        JKNewsPreference.getInstance().clearPreference();
                        dialog.dismiss();
                    }
                }).positiveText("Submit").negativeText("Resend OTP").neutralText("Cancel").cancelable(false).autoDismiss(false).canceledOnTouchOutside(false);

        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }
}
