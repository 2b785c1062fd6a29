/*
 * Shared base for the app's tests. Before each test it makes sure one NewsServer is running for
 * the whole JVM, then points Constant.SERVER_URL and the image loader at it. After each test it
 * tears down the image loader and clears the saved preferences. Its helpers start the app through
 * the splash screen, build the activity that was started last, and wait for asynchronous work by
 * idling the main looper. They also drive the side menu and the login and OTP dialogs.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.SplashScreen;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;
import com.lormera.jkjaipurnews.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

/**
 * Runs the app under Robolectric against the stand-in news server of stubs/, started once on a
 * free port of 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    /**
     * Static, so one server serves every test in the JVM; nothing here stops it, so it lasts until
     * the process ends.
     */
    protected static NewsServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        // Started on the first test only, and port 0 lets the system pick a free port.
        if (server == null) {
            server = NewsServer.startOn(0);
        }
        // Set again before every test, because the port is known only once the server has started.
        Constant.SERVER_URL = server.apiURL();
        // EventBus delivers sticky events to each new subscriber, so without this, events left by
        // one test would reach the screens of the next.
        EventBus.getDefault().removeAllStickyEvents();
        // Images are loaded from this machine only
        ImageLoader.getInstance().destroy();
        // ImageLoader is a singleton whose second init does not take effect without a destroy
        // first. It is rebuilt with a downloader that refuses any address not on 127.0.0.1.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(RuntimeEnvironment.getApplication())
                .imageDownloader(new BaseImageDownloader(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Any other host fails with an IOException, so the image counts as failed
                        // and the test never goes out to the network.
                        if (!imageUri.startsWith("http://127.0.0.1:")) {
                            throw new IOException("not loaded in tests: " + imageUri);
                        }
                        return super.getStreamFromNetwork(imageUri, extra);
                    }
                }).build());
    }

    @After
    public void resetApp() {
        // Destroyed again so that no loader state carries over, and clearPreference drops saved
        // values such as the OTP code that logIn reads.
        ImageLoader.getInstance().destroy();
        JKNewsPreference.getInstance().clearPreference();
    }

    /** Idles the main looper until the condition holds, as the server's answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        // Twenty seconds in all; after that the test fails instead of hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Runs the queued main-thread work, then sleeps 10 ms so that background threads can
            // progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The java.util.Timer threads running now. */
    public static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-0, Timer-1 and so on by default, so a Timer
            // given its own name is not counted.
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** Starts the app from its launcher and returns the main screen with its dashboard and side menu loaded. */
    protected NavigationDrawerActivity startApp() {
        // setup takes the activity through create, start and resume until it is visible, as a
        // launch would.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A touch skips the splash's hold time and starts the main screen at once.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        NavigationDrawerActivity main = open(splash, NavigationDrawerActivity.class);
        // Needs both the side-menu model held by AppController and at least one latest-news card,
        // so both answers have been handled.
        waitFor(() -> AppController.getInstance().getSideMenuModel() != null
                && ((ViewGroup) main.findViewById(R.id.latestNewsInflateView)).getChildCount() > 0);
        return main;
    }

    /** The screen the activity started last, created as Android would. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the next intent from the queue of started activities, so each call uses up one
        // start, and calls must follow the order in which activities were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the new activity the extras the app put into it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A MaterialDialog with that title, once it shows. */
    protected static MaterialDialog dialogTitled(String title) {
        // The latest dialog is checked again on each round, so an earlier dialog with another
        // title does not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Logs in from the side menu and asks for the OTP dialog. */
    protected static MaterialDialog askForOtp(NavigationDrawerActivity main, String user, String password) {
        // Opens the login dialog from the drawer and submits the credentials; a matching login
        // leads the app to show the OTP dialog returned below.
        tapMenu(main, "Login");
        MaterialDialog login = dialogTitled("Login");
        ((EditText) login.findViewById(R.id.loginEmail)).setText(user);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.getActionButton(DialogAction.POSITIVE).performClick();
        return dialogTitled("OTP Verification");
    }

    /** Logs in with the OTP code the server sent. */
    protected static void logIn(NavigationDrawerActivity main, String user, String password) {
        MaterialDialog otp = askForOtp(main, user, password);
        // The app keeps the OTP from the login answer in its preferences, so the test reads it
        // from there.
        otp.getInputEditText().setText(JKNewsPreference.getInstance().getStringValue(JKNewsPreference.OTP_CODE));
        otp.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps the side-menu entry with that title. */
    protected static void tapMenu(NavigationDrawerActivity main, String title) {
        // invoke on MenuItemImpl runs the item's click handling as a tap in the navigation view
        // would.
        MenuItem item = findMenuItem(((NavigationView) main.findViewById(R.id.nav_view)).getMenu(), title);
        assertNotNull("no menu entry " + title, item);
        ((MenuItemImpl) item).invoke();
    }

    /**
     * Searches depth first through the submenus and returns the first item whose title matches, or
     * null if none does.
     */
    protected static MenuItem findMenuItem(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                return item;
            }
            // A submenu that holds the match is searched twice, once to test and once to return
            // the item.
            if (item.hasSubMenu() && findMenuItem(item.getSubMenu(), title) != null) {
                return findMenuItem(item.getSubMenu(), title);
            }
        }
        return null;
    }
}
