/*
 * Shows the splash layout for three seconds, then opens NavigationDrawerActivity and finishes. A
 * Timer started in onStart and cancelled in onStop drives the automatic move, and a touch-down on
 * the screen moves on early. Both paths go through proceed, whose isFinishing check lets only the
 * first one start the next screen.
 */
package com.lormera.jkjaipurnews.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lormera.jkjaipurnews.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends BaseActivity {

    private int splashHoldTime = 0;
    private final int AUTO_HIDE_DELAY_SECONDS = 3;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sizes the view to a square 60% of the screen width; a 1080-pixel-wide screen gives 648x648.
     * The view must use RelativeLayout params, or the cast fails.
     */
    private void changeLayoutHeightWidth(View v) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        Resources r = getResources();
        DisplayMetrics displaymetrics = r.getDisplayMetrics();
        int deviceHeight = displaymetrics.heightPixels;
        int deviceWidth = displaymetrics.widthPixels;
        lp.width = (int) (deviceWidth * 0.6F);
        lp.height = (int) (deviceWidth * 0.6F);
        v.setLayoutParams(lp);

    }

    void init() {
        // Converts 3 seconds into 3000 ms for the Timer delay.
        splashHoldTime = 1000 * AUTO_HIDE_DELAY_SECONDS;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new Timer is made on each start because a cancelled Timer cannot schedule again;
        // proceed then runs on the Timer's thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                proceed();

            }
        }, splashHoldTime);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the pending task so that leaving the screen does not launch the next one.
        mTimer.cancel();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            proceed();
        }

        return super.onTouchEvent(event);
    }


    /**
     * Synchronized because the Timer thread and the touch handler can call it at the same time.
     * finish() makes isFinishing true, so later calls do nothing.
     */
    private synchronized void proceed() {

        if (!this.isFinishing()) {
            Intent i = new Intent(this, NavigationDrawerActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            SplashScreen.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
