/*
 * Checks the account flows of the running app: OTP login, a rejected login, resending and
 * cancelling an OTP, logout, the user's own news list, and the contact screen. Each test starts
 * the app with startApp, drives it by clicking dialog buttons and menu entries, and then checks
 * toasts, dialogs and the values in the JKNewsPreference singleton. Whether a session is active is
 * judged from the navigation menu: it shows either a Login or a Logout entry.
 */
package com.lormera.jkjaipurnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lormera.jkjaipurnews.activity.ContactUsActivity;
import com.lormera.jkjaipurnews.activity.NavigationDrawerActivity;
import com.lormera.jkjaipurnews.activity.NewsListActivity;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends RunningApp {

    /**
     * Reads the drawer's menu again on every call, so the caller sees the entries as they are
     * after the app's latest change.
     */
    private static Menu menu(NavigationDrawerActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Reads straight from the shared preference singleton, so the result is whatever the app wrote
     * last, from any activity.
     */
    private static String preference(String key) {
        return JKNewsPreference.getInstance().getStringValue(key);
    }

    @Test
    public void loginTakesOnlyTheRightOtpCode() {
        NavigationDrawerActivity main = startApp();
        // By the time the OTP dialog is returned, the expected code and the user id are already in
        // preferences, so the test reads the code from there.
        MaterialDialog otp = askForOtp(main, "ravi@news.example", "ravi123");
        String code = preference(JKNewsPreference.OTP_CODE);
        assertEquals("2", preference(JKNewsPreference.USER_ID));
        // Not logged in until the code is entered, even when the app starts again meanwhile
        assertNotNull(findMenuItem(menu(startApp()), "Login"));

        // Builds a code that can never match the stored one: add one, wrap modulo a million, pad
        // to six digits; "004211" becomes "004212" and "999999" becomes "000000". parseInt
        // requires the stored code to be numeric.
        otp.getInputEditText().setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        otp.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Entered OTP is Incorrect", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the dialog open for another try, and no session starts.
        assertTrue(otp.isShowing());
        assertNotNull(findMenuItem(menu(main), "Login"));

        otp.getInputEditText().setText(code);
        otp.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Logged In Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(otp.isShowing());
        assertNotNull(findMenuItem(menu(main), "Logout"));
        assertNull(findMenuItem(menu(main), "Login"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        NavigationDrawerActivity main = startApp();
        tapMenu(main, "Login");
        MaterialDialog login = dialogTitled("Login");
        // Submits the dialog without entering anything here; the server's rejection text must
        // appear word for word in the error dialog.
        login.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog error = dialogTitled("Server Error");
        assertEquals("The e-mail or phone and password do not match", error.getContentView().getText().toString());
        assertFalse(JKNewsPreference.getInstance().getBooleanValue(JKNewsPreference.IS_LOGGED_IN));
    }

    @Test
    public void resendAsksForANewCodeAndCancelClearsTheSession() {
        NavigationDrawerActivity main = startApp();
        // Signs in with a phone number instead of an e-mail; the stored e-mail afterwards shows
        // that the same account was matched.
        MaterialDialog otp = askForOtp(main, "5550100002", "ravi123");
        // The negative button asks for a new code: it closes this dialog and opens a different OTP
        // dialog instance.
        otp.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(otp.isShowing());
        MaterialDialog resent = dialogTitled("OTP Verification");
        assertNotEquals(otp, resent);
        assertEquals("ravi@news.example", preference(JKNewsPreference.USER_EMAIL));

        // The neutral button cancels the pending login, so the login flag stays false and the
        // stored user id is emptied.
        resent.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(resent.isShowing());
        assertFalse(JKNewsPreference.getInstance().getBooleanValue(JKNewsPreference.IS_LOGGED_IN));
        assertEquals("", preference(JKNewsPreference.USER_ID));
    }

    @Test
    public void logoutClearsTheSession() {
        NavigationDrawerActivity main = startApp();
        logIn(main, "ravi@news.example", "ravi123");
        tapMenu(main, "Logout");
        assertEquals("", preference(JKNewsPreference.USER_ID));
        assertNotNull(findMenuItem(menu(main), "Login"));
    }

    @Test
    public void myNewsShowsThePublicationStatusOfEachItem() {
        NavigationDrawerActivity main = startApp();
        logIn(main, "meera@news.example", "meera123");
        NewsListActivity mine = BrowseTest.openList(main, "My News", 8);
        // Besides tag 8, the list intent carries the logged-in user's id as a string extra.
        assertEquals("3", mine.getIntent().getStringExtra("id"));
        ListView listView = (ListView) mine.findViewById(R.id.listView);
        assertEquals("Board exam dates announced", BrowseTest.adapter(mine).getItem(0).getTitle());
        // A null convertView inflates a fresh row, so the text and color come only from this
        // item's status.
        TextView pending = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.watchVideoNow);
        assertEquals("Pending", pending.getText().toString());
        assertEquals(Color.RED, pending.getCurrentTextColor());
        TextView published = (TextView) listView.getAdapter().getView(1, null, listView).findViewById(R.id.watchVideoNow);
        assertEquals("Published", published.getText().toString());
        assertEquals(Color.GREEN, published.getCurrentTextColor());
    }

    @Test
    public void contactUsDialsTheNumberAndLinksTheMail() {
        NavigationDrawerActivity main = startApp();
        tapMenu(main, "Contact Us");
        ContactUsActivity contact = open(main, ContactUsActivity.class);
        contact.findViewById(R.id.callUs).performClick();
        // Robolectric records started activities instead of launching them. ACTION_DIAL only fills
        // in the dialer and places no call.
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+915550100000", dial.getDataString());
        Spanned mail = (Spanned) ((TextView) contact.findViewById(R.id.emailUs)).getText();
        // The e-mail view holds a Spanned text, so the link is checked through its first URLSpan
        // rather than through the visible text.
        assertEquals("mailto:contact@news.example", mail.getSpans(0, mail.length(), URLSpan.class)[0].getURL());
    }
}
