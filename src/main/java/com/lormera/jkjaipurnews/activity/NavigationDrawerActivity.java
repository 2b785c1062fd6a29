/*
 * Builds the main screen by putting the dashboard fragment into the content frame, then fetching
 * the side-menu data and filling the drawer from it. setSideMenu is the one place the drawer menu
 * is built. It runs after the fetch, on every resume, after a login that succeeds and after
 * logout, and it clears the menu first each time. The fetched SideMenuModel is kept on
 * AppController, so a rebuild needs no new request. Each drawer entry closes the drawer and then
 * runs a Runnable; most of these open another screen, passing extras that NewsListActivity reads.
 */
package com.lormera.jkjaipurnews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.callback.AjaxStatus;
import com.lormera.jkjaipurnews.AppController;
import com.lormera.jkjaipurnews.R;
import com.lormera.jkjaipurnews.fragment.DashboardFragment;
import com.lormera.jkjaipurnews.interfaces.LoginCallBack;
import com.lormera.jkjaipurnews.model.dashboard.Category;
import com.lormera.jkjaipurnews.model.dashboard.DepartmentModel;
import com.lormera.jkjaipurnews.model.dashboard.LocationModel;
import com.lormera.jkjaipurnews.model.dashboard.SideMenuModel;
import com.lormera.jkjaipurnews.model.dashboard.SubCategory;
import com.lormera.jkjaipurnews.preference.JKNewsPreference;
import com.lormera.jkjaipurnews.util.Constant;
import com.lormera.jkjaipurnews.webconnect.JKNetworkInstance;
import com.lormera.jkjaipurnews.webconnect.StringParser;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen: the dashboard, with a drawer whose side menu lists the categories, locations and
 * departments from the server, the search, the account entries and Contact Us.
 */
public class NavigationDrawerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Drives the action-bar drawer indicator from the drawer's open and close events;
     * onOptionsItemSelected hands home clicks to it.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        context = this;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The two strings are the accessibility descriptions for the open and closed states.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open_menu, R.string.close_menu);
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Run after the listener is set, so the indicator matches the drawer's current state.
        drawerToggle.syncState();

        // Only on a fresh start: after a recreation the fragment manager restores the dashboard
        // itself, and replacing it would swap in a fresh instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new DashboardFragment()).commit();
        }
        // Runs on every creation, recreation included, so the menu data is fetched again then.
        getSideMenuData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state may have changed on another screen
        setSideMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; any other item goes to
        // the base class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    private void getSideMenuData() {
        // false means no progress dialog for this background fetch. The parser runs only for an
        // HTTP 200 answer with a body; other failures end in JKNetworkInstance's toast.
        new JKNetworkInstance(context, false).callWSGET(Constant.getSideMenuURL(), new StringParser() {
            @Override
            public void onResponse(String data, AjaxStatus status) {
                SideMenuModel model = SideMenuModel.parseResponse(data);
                // A false status covers both a refusal by the server and an unreadable body, for
                // which BaseResponse.parse supplies the message shown here.
                if (model.isStatus()) {
                    // Stored on the application so that later rebuilds after resume, login or
                    // logout reuse it without a request.
                    AppController.getInstance().setSideMenuModel(model);
                    setSideMenu();
                } else {
                    showSimpleDialog(context, getString(R.string.server_error), model.getMessage());
                }
            }
        });
    }

    private void setSideMenu() {
        Menu menu = navigationView.getMenu();
        // Clearing first stops repeated calls from stacking duplicate entries.
        menu.clear();
        addItem(menu, "Search News", new Runnable() {
            @Override
            public void run() {
                showSearchDialog();
            }
        });

        SideMenuModel model = AppController.getInstance().getSideMenuModel();
        // Until the fetch has answered, the model is null and the menu holds only Search, the
        // account group and Contact Us.
        if (model != null) {
            Menu categories = menu.addSubMenu("Categories");
            for (Category category : model.getCategoryList()) {
                // Tags passed to the list screen: 1 for a category, 2 for a subcategory, 3 for a
                // location and 4 for a department.
                addNewsListItem(categories, category.getCategoryTitle(), 1, category);
                for (SubCategory subCategory : category.getSubCategoryList()) {
                    // The indent marks each subcategory under its category within the same group;
                    // addNewsListItem strips it again for the screen title.
                    addNewsListItem(categories, "  - " + subCategory.getSubCategoryTitle(), 2, subCategory);
                }
            }
            Menu locations = menu.addSubMenu("Locations");
            for (LocationModel location : model.getLocationModelList()) {
                addNewsListItem(locations, location.getLocationTitle(), 3, location);
            }
            Menu departments = menu.addSubMenu("Departments");
            for (DepartmentModel department : model.getDepartmentModelList()) {
                addNewsListItem(departments, department.getDepartmentTitle(), 4, department);
            }
        }

        Menu account = menu.addSubMenu("Account");
        // isLoggedIn comes from BaseActivity, and these entries follow its answer at the moment of
        // the rebuild.
        if (isLoggedIn()) {
            addItem(account, "My News", new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(context, NewsListActivity.class);
                    i.putExtra("title", "My News");
                    // My News passes the saved user id with tag 8 instead of posting a sticky
                    // model.
                    i.putExtra("id", JKNewsPreference.getInstance().getStringValue(JKNewsPreference.USER_ID));
                    i.putExtra("tag", 8);
                    startActivity(i);
                }
            });
            addScreenItem(account, "Upload News", UploadNewNews.class);
            addScreenItem(account, "Edit Profile", EditProfileActivity.class);
            addItem(account, "Logout", new Runnable() {
                @Override
                public void run() {
                    // clear removes every key in the preference file, the user id and the image
                    // path entries included, before the menu is rebuilt.
                    JKNewsPreference.getInstance().clearPreference();
                    setSideMenu();
                }
            });
        } else {
            addItem(account, "Login", new Runnable() {
                @Override
                public void run() {
                    showLoginDialog();
                }
            });
            addScreenItem(account, "Sign Up", RegistrationActivity.class);
        }
        // Added to the top-level menu outside any group, on every rebuild, whatever the model or
        // login state.
        addScreenItem(menu, "Contact Us", ContactUsActivity.class);
    }

    private void addItem(Menu menu, String title, final Runnable action) {
        // Each item carries its own listener, so no shared item-selected switch is needed.
        menu.add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Closing before the action means the drawer is already shut when the user returns
                // from the opened screen.
                drawerLayout.closeDrawers();
                action.run();
                // true marks the click as handled.
                return true;
            }
        });
    }

    private void addScreenItem(Menu menu, String title, final Class<?> screen) {
        addItem(menu, title, new Runnable() {
            @Override
            public void run() {
                // The screen starts with no extras.
                startActivity(new Intent(context, screen));
            }
        });
    }

    /**
     * The chosen model is posted sticky, as NewsListActivity reads it for tags 1 to 4.
     */
    private void addNewsListItem(Menu menu, final String title, final int tag, final Object model) {
        addItem(menu, title, new Runnable() {
            @Override
            public void run() {
                // Posted before the screen starts, so the model is already waiting when the list
                // screen reads it.
                EventBus.getDefault().postSticky(model);
                Intent i = new Intent(context, NewsListActivity.class);
                // E.g. "  - Cricket" becomes "Cricket" in the list screen's title.
                i.putExtra("title", title.replace("  - ", ""));
                i.putExtra("tag", tag);
                startActivity(i);
            }
        });
    }

    private void showSearchDialog() {
        // "Keyword" is the hint, and the field starts with no prefilled text.
        new MaterialDialog.Builder(context).title("Search News").input("Keyword", null, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                // An empty entry opens nothing.
                if (!TextUtils.isEmpty(input)) {
                    Intent i = new Intent(context, NewsListActivity.class);
                    // E.g. typing flood gives the title "Search: flood", tag 9 and keyword
                    // "flood".
                    i.putExtra("title", "Search: " + input);
                    i.putExtra("tag", 9);
                    i.putExtra("keyword", input.toString());
                    startActivity(i);
                }
            }
        }).positiveText("Search").show();
    }

    private void showLoginDialog() {
        // true wraps the login layout in a scroll view; with autoDismiss off, neither button
        // closes the dialog by itself.
        new MaterialDialog.Builder(context).title("Login").customView(R.layout.dialog_login, true)
                .positiveText("Login").negativeText("Cancel").autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Leading and trailing spaces in either field are dropped before the
                        // request.
                        String email = ((EditText) dialog.findViewById(R.id.loginEmail)).getText().toString().trim();
                        String password = ((EditText) dialog.findViewById(R.id.loginPassword)).getText().toString().trim();
                        // The dialog stays open here and is handed to loginProcess; the callback
                        // rebuilds the menu only when told the login succeeded.
                        loginProcess(email, password, dialog, new LoginCallBack() {
                            @Override
                            public void isSuccess(boolean isSuccess) {
                                if (isSuccess) {
                                    setSideMenu();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // An explicit dismiss is needed because autoDismiss is off.
                        dialog.dismiss();
                    }
                }).show();
    }
}
