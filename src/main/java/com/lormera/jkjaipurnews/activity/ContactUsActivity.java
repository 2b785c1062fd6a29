/*
 * Screen that shows contact details under an action bar with an Up button. Tapping the underlined
 * phone text opens the dialer with the number already filled in. The email text is rendered from
 * HTML as a mailto link that can be tapped.
 */
package com.lormera.jkjaipurnews.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lormera.jkjaipurnews.R;

public class ContactUsActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Repeats the assignment already made in BaseActivity.onCreate.
        context = this;
        setTitle("Contact Us");

        TextView callUs = (TextView) findViewById(R.id.callUs);
        callUs.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        callUs.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String phone_no = "+915550100000";
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phone_no));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try
                {
                    // If starting the dialer fails, for example when no app handles the intent,
                    // the exception's message is shown as a toast instead of the app crashing.
                    startActivity(callIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    showToast(e.getMessage());
                }
            }
        });

        TextView emailUs = (TextView) findViewById(R.id.emailUs);
        emailUs.setText(Html.fromHtml("<a href=\"mailto:contact@news.example\">You can send us an Email on contact@news.example</a>"));
        // Without LinkMovementMethod the link would be shown but would not respond to taps.
        emailUs.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
