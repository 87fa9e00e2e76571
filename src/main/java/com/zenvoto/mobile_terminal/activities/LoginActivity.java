/*
 * Hosts the screens shown before login: a drawer menu swaps fragments into R.id.content, a loading
 * overlay blocks touch input, and back presses walk the fragment back stack. onCreate sets
 * orientation and cookies, inflates the layout, wires the drawer and back button, writes default
 * preferences, adds the first fragment, then registers a locale receiver. Static state outlives
 * each instance: the locale flag set by the receiver is consumed in onStart to relaunch the app,
 * and the selected menu position is re-checked in onResume.
 */
package com.zenvoto.mobile_terminal.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.genol.genolgcard.R;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.zenvoto.mobile_terminal.activities.contact.ContactFragment;
import com.zenvoto.mobile_terminal.activities.about.AboutFragment;
import com.zenvoto.mobile_terminal.activities.flow.LoginFragment;
import com.zenvoto.mobile_terminal.activities.passwordreset.ConfirmationCodeDialog;
import com.zenvoto.mobile_terminal.activities.payment.PaymentTypeFragment;
import com.zenvoto.mobile_terminal.activities.fragments.settings.SettingsFragment;

import app.helpers.database.ReceiptDatabaseHelper;
import app.util.ActivityUtils;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

import java.net.CookieHandler;
import java.net.CookieManager;

public class LoginActivity extends AppCompatActivity
        implements ScreenView, FragmentNavigator, TextListener, VisibilityListener{

    /**
     * Set to true in onCreate and public so other classes can read it; nothing here resets it.
     */
    public static boolean initialized = false;
    /**
     * Set by the locale receiver and cleared in onStart after a restart is triggered.
     */
    public static boolean localeChanged = false;
    /**
     * Static so the checked drawer position survives the activity being recreated; it is a
     * position in the menu, not an item id.
     */
    private static int selectedMenuItemIndex = 0;
    /**
     * True while showLoading() shows the loading overlay. Back presses are ignored then.
     */
    private boolean loading;

    private ReceiptDatabaseHelper databaseHelper;
    private FragmentManager fragmentManager;

    private ProgressBar progressBar = null;
    private View loadingContainer = null;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ImageView menuButton;
    private BroadcastReceiver localeReceiver = null;

    /** Disable options from the drawer menu which are not in use */
    private void disableUnusedMenuItems(Menu menu) {
        menu.findItem(R.id.eula_item).setEnabled(false);
        menu.findItem(R.id.eula_item).setVisible(false);
        menu.findItem(R.id.imprint_item).setEnabled(false);
        menu.findItem(R.id.imprint_item).setVisible(false);
        menu.findItem(R.id.change_payment_type_item).setEnabled(false);
        menu.findItem(R.id.change_payment_type_item).setVisible(false);
        menu.findItem(R.id.tech_support_item).setEnabled(false);
        menu.findItem(R.id.tech_support_item).setVisible(false);
    }

    /** Apply configuration to the menu on runtime */
    private void configureNavigationView(NavigationView nv) {
        // Hiding alone would leave the items reachable by other means, so each one is also
        // disabled.
        disableUnusedMenuItems(nv.getMenu());

        // Hide the info image in the header
        ImageView logo = nv.getHeaderView(0).findViewById(R.id.info_about_iv);
        logo.setVisibility(View.GONE);

        // Handle item presses
        nv.setNavigationItemSelectedListener(item -> {
            // Returning true marks the item as handled so the drawer shows it as selected.
            navigateTo(item);
            return true;
        });

        // A boolean resource controls whether separators are drawn. The cast expects the
        // NavigationView's first child to be its menu list.
        if(getResources().getBoolean(R.bool.decorate_menu_item_separator)) {
            // Find the recycler view inside the navigation view
            // and tap into it to obtain its elements
            NavigationMenuView rv = (NavigationMenuView) nv.getChildAt(0);
            if (rv != null) {
                // Set line dividers to the menu items
                DividerItemDecoration lineDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                // getDrawable(int) without a theme is the older Resources overload, and it still
                // resolves the divider here.
                lineDivider.setDrawable(getResources().getDrawable(R.drawable.line_divider_navigation_drawer));
                rv.addItemDecoration(lineDivider);
            }
        }
    }

    @Override
    public void logout(boolean deleteSession) {}

    @Override
    public void setButtonsEnabled(boolean enabled, boolean onBackEnabled) {
        // Disabling locks the drawer closed so it cannot be swiped open, and hides the menu button
        // as well.
        this.drawerLayout.setDrawerLockMode(!enabled ?
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        this.menuButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSessionExpiredDialog() {}

    @Override
    public void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    @Override
    public void setBackButtonVisibility(int visibility) {
        // The button is looked up on each call instead of being cached, so a layout without it is
        // simply skipped.
        ImageButton backBtn = findViewById(R.id.back_button);
        if(backBtn != null) backBtn.setVisibility(visibility);

    }

    @Override
    public void setMenuItemChecked(int index, boolean checked) {
        // getItem takes a position in the menu, so index must lie within the item count.
        MenuItem mi = navigationView.getMenu().getItem(index);
        if(mi != null) mi.setChecked(checked);
    }

    @Override
    public void showMessage(String message) {
        // The message replaces the toolbar title text; no toast is shown.
        TextView toolbarTitle = findViewById(R.id.activity_toolbar_title);
        if(toolbarTitle != null) toolbarTitle.setText(message);
    }

    @Override
    public void showFragment(Fragment fragment, String tag) {
        Fragment fragmentClone;

        // Lazily fetched in case this runs before onCreate has assigned it.
        if(this.fragmentManager == null) {
            this.fragmentManager = getSupportFragmentManager();
        }

        fragmentClone = this.fragmentManager.findFragmentByTag(tag);

        // A visible fragment with the same tag is already on screen, so replacing it would only
        // restart the animation.
        if(fragmentClone != null && fragmentClone.isVisible()) {
            return; // make sure to not use the same fragment
        }

        // Acts only when the back stack holds at least one entry. With an empty stack the call
        // returns without showing anything, which is why onCreate puts its first fragment on the
        // stack.
        if(this.fragmentManager.getBackStackEntryCount() > 0) {
            try {
                // Pop back to this fragment if it is in the back stack
                boolean popped = this.fragmentManager
                        .popBackStackImmediate(tag, 0);
                // popBackStackImmediate(tag, 0) removes the entries above the one named tag and
                // leaves it on top. It returns false when no entry has that name.
                Log.d("POP", "changeFragment: " + popped);

                // Show the fragment if it was not in the back stack
                if (!popped) {
                    // The four animations are enter and exit for the forward change, then enter
                    // and exit for when this entry is popped again.
                    FragmentTransaction transaction = this.fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left,
                            R.anim.pull_in_left, R.anim.push_out_right);
                    transaction.replace(R.id.content, fragment, tag);
                    // The entry is named after the tag so a later showFragment with the same tag
                    // can pop back to it instead of stacking a duplicate.
                    transaction.addToBackStack(tag);
                    // commit throws IllegalStateException if the state has already been saved,
                    // which the catch below absorbs.
                    transaction.commit();
                }
            } catch (IllegalStateException ex) {
                // Show exception error on the console
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each fragment case records its drawer position in selectedMenuItemIndex for onResume. The
     * link cases open a browser through ACTION_VIEW and uncheck the item, since the app does not
     * switch screens.
     */
    public void navigateTo(MenuItem mi) {
        switch (mi.getItemId()){
            case R.id.login_fragment_item:
                showFragment(new LoginFragment(), "LOGIN_FRAGMENT");
                mi.setChecked(true);
                selectedMenuItemIndex = 0;
                break;
            case R.id.contact_fragment_item:
                showFragment(new ContactFragment(),"CONTACT_FRAGMENT");
                mi.setChecked(true);
                selectedMenuItemIndex = 2;
                break;
            case R.id.settings_item:
                showFragment(new SettingsFragment(),"SETTINGS_FRAGMENT");
                mi.setChecked(true);
                selectedMenuItemIndex = 7;
                break;
            case R.id.change_payment_type_item:
                showFragment(new PaymentTypeFragment(),"CHANGE_PAYMENT_FRAGMENT");
                mi.setChecked(true);
                selectedMenuItemIndex = -1; // No activated navigation item
                break;
            case R.id.tech_support_item:
                showFragment(new AboutFragment(),"ABOUT_FRAGMENT");
                mi.setChecked(true);
                selectedMenuItemIndex = -1; // No activated navigation item
                break;
            case R.id.data_privacy_item:
                Intent visitDataPrivacy = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.DATA_PRIVACY_URL)));
                try {
                    // startActivity throws ActivityNotFoundException when no app can handle the
                    // link, so the catch shows a toast instead of crashing.
                    startActivity(visitDataPrivacy);
                    mi.setChecked(false);
                } catch(Exception ex) {
                    Toast.makeText(this,"Cannot open Data Privacy URL",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.terms_and_conditions_item:
                Intent tcIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.TERMS_AND_CONDITIONS_URL)));
                try {
                    startActivity(tcIntent);
                    mi.setChecked(false);
                } catch(Exception ex) {
                    Toast.makeText(this,"Cannot open Terms and Conditions URL",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.eula_item:
                Intent visitEULA = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.EULA)));
                try {
                    startActivity(visitEULA);
                    mi.setChecked(false);
                } catch(Exception ex) {
                    Toast.makeText(this,"Cannot open EULA URL",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imprint_item:
                Intent visitIMPRINT = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.IMPRINT)));
                try {
                    startActivity(visitIMPRINT);
                    mi.setChecked(false);
                } catch(Exception ex) {
                    Toast.makeText(this,"Cannot open Imprint URL",
                            Toast.LENGTH_LONG).show();
                }
        }
        // Runs for every item, including ids that match no case.
        this.drawerLayout.closeDrawers(); // Close the drawer
    }

    @Override
    public void onUsernameReceived(String username) {
        // databaseHelper stays null until onCreate has run.
        if(databaseHelper != null) {
            databaseHelper.addUser(username);
        }
    }

    @Override
    public void hideLoading() {
        // Undoes showLoading(): clears loading, hides the overlay and gives touch input back.
        loading = false;

        // Hide loading items
        if (loadingContainer != null)
            loadingContainer.setVisibility(View.INVISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);

        // Clear the not touchable
        if (getWindow() != null)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void showLoading() {
        // FLAG_NOT_TOUCHABLE blocks every touch on the window until hideLoading() clears it.
        loading = true;

        // Display loading items
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (loadingContainer != null)
            loadingContainer.setVisibility(View.VISIBLE);

        // Make it not touchable
        if(getWindow() != null)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onBackPressed() {

        // The drawer closes even while loading, but the back action itself is then ignored.
        drawerLayout.closeDrawers(); // Close the drawer first

        if(!loading) {
            // With more than one entry there is a screen to go back to; with one or none the app
            // is sent to the background below instead.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                ContactFragment cf = (ContactFragment) getSupportFragmentManager().findFragmentByTag("CONTACT_FRAGMENT");
                AboutFragment af = (AboutFragment) getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT");
                PaymentTypeFragment pf = (PaymentTypeFragment)
                        getSupportFragmentManager().findFragmentByTag("CHANGE_PAYMENT_FRAGMENT");
                SettingsFragment sf = (SettingsFragment)
                        getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
                // From any of these four secondary screens, back returns to login rather than to
                // the previous entry; showFragment pops back to the LOGIN_FRAGMENT entry when that
                // entry is on the stack.
                if ((cf != null && cf.isVisible()) || (af != null && af.isVisible())
                || (pf != null && pf.isVisible()) || (sf != null && sf.isVisible())) {
                    // Return to the login fragment
                    showFragment(new LoginFragment(),"LOGIN_FRAGMENT");
                    selectedMenuItemIndex = 0;
                }else {
                    getSupportFragmentManager().popBackStack();
                }
            }else {
                // Moving the task to the background keeps this activity and its first fragment
                // alive rather than finishing them.
                moveTaskToBack(true);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Only finger-up and move events over a focused EditText are checked; WebView inputs are
        // excluded by their class name.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() ==
                MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the coordinate space of the view's parent so
            // it can be compared with getLeft..getBottom. Example: view at screen x 100 with left
            // 20 and rawX 90 gives x = 90 + 20 - 100 = 10, which is below 20, so the touch is
            // outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            // A touch outside the focused field hides the soft keyboard; the event is still passed
            // on below either way.
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                ActivityUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Relaunch this application on locale changes */
    private void restartApp() {
        // finishAffinity closes every activity of this task before the launcher intent starts a
        // fresh one.
        finishAffinity();
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // The launch intent is null when the package has no launcher entry, in which case nothing
        // restarts.
        if(intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /** Register broadcast receiver to detect locale change event */
    private BroadcastReceiver registerLocaleReceiver() {
        // The field guard registers the receiver at most once per instance, so onDestroy has
        // exactly one registration to remove.
        if(this.localeReceiver == null) {
            this.localeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only raises the flag; the restart happens later in onStart.
                    localeChanged = true;
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(this.localeReceiver,filter);
        }

        return this.localeReceiver;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialized = true;

        // A missing preference reads as false here, which leads to landscape.
        if(PrefsUtils.getBoolean(this, "is_mobile_device_key")){
            // Set default portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
            // Set default landscape orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Installs a process-wide cookie store as the default CookieHandler, so java.net HTTP
        // connections keep and resend cookies across requests.
        CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);

        // Reset the VM policy to an empty one
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_login);

        fragmentManager = getSupportFragmentManager();
        progressBar = findViewById(R.id.loadingIcon);
        loadingContainer = findViewById(R.id.loadingIconContainer);
        menuButton = findViewById(R.id.right_nav_menu_button);
        if(menuButton != null){
            menuButton.setOnClickListener((view) -> {
                // The menu_type string chooses which screen edge the drawer opens from; any value
                // other than "end" opens it from the start edge.
                if(getString(R.string.menu_type).equals("end")){
                    this.drawerLayout.openDrawer(GravityCompat.END);
                }else{
                    this.drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) toolbar.setBackgroundColor(getResources()
                .getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        // The toolbar supplies its own title view, so the action bar's built-in title is turned
        // off.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nvView);

        if(navigationView != null) {
            // A newly created activity always starts with the first menu position selected.
            selectedMenuItemIndex = 0;
            configureNavigationView(navigationView);
        }

        ImageButton backBtn = findViewById(R.id.back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Each creation of this screen records the user as logged out.
        PrefsUtils.saveBoolean(this, "user_is_logged_in", false);

        // Save the default payment type value
        PrefsUtils.saveBoolean(this, "payment_type_initialized", true);
        PrefsUtils.saveString(this, "payment_type_value",
                PaymentConstants.PaymentType.FUEL_CARD_PAYMENT.name());

        // On recreation the FragmentManager restores its fragments itself, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction;
            String tag;

            // The preferences written just above feed this check, and it picks between the login
            // screen and the payment type screen.
            if(PrefsUtils.getBoolean(this, "payment_type_initialized") &&
                    !TextUtils.isEmpty(PrefsUtils.getString(this, "payment_type_value"))) {
                Fragment loginFragment = new LoginFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.content, loginFragment, tag = "LOGIN_FRAGMENT");
            }else{
                Fragment paymentTypeFragment = new PaymentTypeFragment();
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.content, paymentTypeFragment);
                tag = null;
            }

            // Putting the first fragment on the stack makes the stack count at least one, which
            // showFragment needs, and lets a later pop return to LOGIN_FRAGMENT by name. The
            // payment branch uses a null name.
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }

        MainActivity.isSelectingPump = true;

        // Initialize the receipt database helper
        databaseHelper = ReceiptDatabaseHelper.getInstance(this);

        // Detect locale changes to refresh the application
        localeReceiver = registerLocaleReceiver();
    }

    @Override
    public void onDestroy() {

        // Release resources
        if(localeReceiver != null) {
            // The receiver was registered in onCreate, so it is unregistered here to avoid leaking
            // it.
            unregisterReceiver(localeReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {

        // MainActivity.restartingApp prevents a second restart while one is already under way; the
        // flag is cleared so the next start does not restart again.
        if(localeChanged && !MainActivity.restartingApp) {
            // Restart the app on the first opening
            // with new locale value for its resources
            restartApp();
            localeChanged = false;
        }

        // super.onStart still runs even after a restart is triggered, because finishAffinity only
        // schedules the finish.
        super.onStart();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, including the one below, return this new intent
        // instead of the one that first launched the activity.
        super.onNewIntent(intent);

        // Set updated intent as a current one for processes
        // that would fetch new intent data
        setIntent(intent);

        // Read the data of the redirect
        Uri uri = getIntent().getData();
        // The code is passed on only when the dialog exists, it is added and the code parameter is
        // present.
        if (uri != null) {

            // obtain the code
            String code = uri.getQueryParameter("code");
            // The dialog is found by its tag and may be absent or detached, which the check below
            // covers.
            ConfirmationCodeDialog confirmationCodeDialog = (ConfirmationCodeDialog)
                    this.getSupportFragmentManager().findFragmentByTag("CONFIRMATION_CODE_DIALOG");

            if (confirmationCodeDialog != null && confirmationCodeDialog.isAdded()
                && code != null) {
                confirmationCodeDialog.setCode(code);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A drawer left open would still be showing when the user comes back to the screen.
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Re-applies the check mark saved in the static index, which may have changed while the
        // activity was away.
        super.onResume();
        // Check the selected navigation item on resume
        setMenuItemChecked(selectedMenuItemIndex, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
}
