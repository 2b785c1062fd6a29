/*
 * Checks both ways the splash screen hands over to the main screen. One is waiting out its hold
 * time, after which it finishes and has started NavigationDrawerActivity. The other is a touch,
 * after which the main screen loads its news.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends RunningApp {

    @Test
    public void splashOpensTheMainScreenAfterItsHoldTime() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idling the looper runs the splash's delayed work until it finishes.
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NavigationDrawerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aTouchSkipsTheHoldTimeAndTheMainScreenLoads() {
        NavigationDrawerActivity main = startApp();
        assertTrue(main.findViewById(R.id.latestNewsInflateView).isShown());
    }
}
