/*
 * Hosts every screen fragment in the content container and routes between them from the navigation
 * drawer, the back button and intent extras. onCreate sets up the fragment manager and views, then
 * handleFragmentExtra uses the "FRAGMENT_IN_FLOW" extra to pick the first screen, and then asks
 * about or renews push notification registration. Drawer selections go through
 * onNavigationItemSelected into showFragment, which reuses an existing back stack entry with the
 * same tag or replaces the content. onBackPressed looks up fragments by those same tags to choose
 * between a cancel dialog, popping the stack and returning to the stations screen. Loading state,
 * the static checked-menu index and the locale and logout broadcast receivers are shared across
 * these paths.
 */
package com.zenvoto.mobile_terminal.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.genol.genolgcard.R;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zenvoto.mobile_terminal.activities.about.AboutFragment;
import com.zenvoto.mobile_terminal.activities.barcode.BarcodeFragment;
import com.zenvoto.mobile_terminal.activities.contact.ContactFragment;
import com.zenvoto.mobile_terminal.activities.fragments.cards.FleetCardsFragment;
import com.zenvoto.mobile_terminal.activities.fragments.news.NewsActivity;
import com.zenvoto.mobile_terminal.activities.flow.LoginFragment;
import com.zenvoto.mobile_terminal.activities.fragments.mileage.MileageFragment;
import com.zenvoto.mobile_terminal.activities.pace_station.PaceStationFragment;
import com.zenvoto.mobile_terminal.activities.password.ChangePasswordFragment;
import com.zenvoto.mobile_terminal.activities.payment.PaymentTypeFragment;
import com.zenvoto.mobile_terminal.activities.pincode.PinCodeFragment;
import com.zenvoto.mobile_terminal.activities.qrpayment.QrCodeFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptHistoryFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListFragment;
import com.zenvoto.mobile_terminal.activities.receipt_list.ReceiptListener;
import com.zenvoto.mobile_terminal.activities.refuelling.RefuellingFragment;
import com.zenvoto.mobile_terminal.activities.selectpump.SelectPumpFragment;
import com.zenvoto.mobile_terminal.activities.fragments.settings.SettingsFragment;
import com.zenvoto.mobile_terminal.activities.screens.stations.StationTabsFragment;

import app.api.request.DeviceSubscriptionRequests;
import app.api.request.SessionRequests;
import app.model.ReceiptDto;
import app.receipts.ReceiptsRepository;
import app.util.AlertDialogs;
import app.util.ActivityUtils;
import app.util.PrefsUtils;
import app.helpers.database.ReceiptDatabaseHelper;

/**
 * The MainActivity is the main frame of the application. Every fragment thats
 * represent a view with user interaction will be hosted here. It also hosts the fragment's lifecycle
 * and implements some general logic to make navigation and user interaction easier.
 */

public class MainActivity extends AppCompatActivity implements ScreenView, FragmentNavigator, VisibilityListener,
        ReceiptListener {

    /**
     * Assigned in onCreate after handleFragmentExtra has run; setButtonsEnabled, closeDrawers,
     * onPause, onBackPressed and onNavigationItemSelected all dereference it.
     */
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Set by showLoading and cleared by hideLoading; while true, onBackPressed only closes the
     * drawers and ignores the back press.
     */
    private boolean isLoading;
    /**
     * Set to true in onCreate and cleared by onBackPressed when the user backs out of the pump
     * selection or pace station screen.
     */
    public static boolean isSelectingPump;

    /**
     * Static so it outlives the instance that received the broadcast; onStart checks it and
     * restarts the app.
     */
    public static boolean localeChanged = false;
    /**
     * Set by restartApp before the relaunch; nothing in this class clears it again.
     */
    public static boolean restartingApp = false;

    private ImageView rightNavMenuButton;

    /**
     * Both loading views stay null if the layout lacks them, so showLoading and hideLoading check
     * each one before changing its visibility.
     */
    private ProgressBar loadingIcon = null;
    private View loadingIconContainer = null;

    /**
     * Created lazily and registered by their getters; onDestroy unregisters each non-null receiver
     * through the same mechanism that registered it.
     */
    private BroadcastReceiver localeReceiver = null;
    private BroadcastReceiver logoutReceiver = null;

    /**
     * The <code>FragmentManager</code> is used to navigate between fragments.
     */
    private FragmentManager fragmentManager;

    //rotation handling flag
    private boolean isMobileDevice;

    /**
     * Position of the drawer menu item that onResume checks again; because it is static it
     * survives activity recreation. Negative values make setMenuItemChecked do nothing, so no item
     * gets checked.
     */
    private static int currentMenuIndex = 0;

    private ReceiptDatabaseHelper databaseHelper;

    /**
     * Kept so that a second session-expired call can dismiss the dialog that is still open before
     * it builds a new one.
     */
    private AlertDialog sessionExpiredDialog;
    /**
     * Held in a field because its own button listeners need it to dismiss the dialog.
     */
    private AlertDialog notificationDialog;

    /**
     * Adds rather than replaces, and names the back stack entry with the same tag, so that
     * showFragment can later return here with popBackStackImmediate on that tag.
     */
    private void showStationsFragment(Bundle fragmentData) {
        StationTabsFragment fragment = new StationTabsFragment();

        fragment.setArguments(fragmentData);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content, fragment, "STATIONS_VIEW_TABS_FRAGMENT");
        transaction.addToBackStack("STATIONS_VIEW_TABS_FRAGMENT");
        transaction.commit();

        // Index 0 is the stations entry, so onResume checks that item again.
        currentMenuIndex = 0;
    }

    /**
     * Each item is both disabled and hidden so it can neither be seen nor triggered. The cards
     * item is removed only while guest mode is active; the other items are removed in every case.
     */
    private void hideRestrictedMenuItems(Menu navigationMenu) {
        navigationMenu.findItem(R.id.eula_item).setEnabled(false);
        navigationMenu.findItem(R.id.eula_item).setVisible(false);
        navigationMenu.findItem(R.id.imprint_item).setEnabled(false);
        navigationMenu.findItem(R.id.imprint_item).setVisible(false);

        if (PrefsUtils.getBoolean(this, "guest_mode_active")) {
            navigationMenu.findItem(R.id.cards_item).setEnabled(false);
            navigationMenu.findItem(R.id.cards_item).setVisible(false);
        }

        navigationMenu.findItem(R.id.ean_code_item).setEnabled(false);
        navigationMenu.findItem(R.id.ean_code_item).setVisible(false);
        navigationMenu.findItem(R.id.change_payment_type_item).setEnabled(false);
        navigationMenu.findItem(R.id.change_payment_type_item).setVisible(false);

        navigationMenu.findItem(R.id.news_item).setEnabled(false);
        navigationMenu.findItem(R.id.news_item).setVisible(false);
        navigationMenu.findItem(R.id.tech_support_item).setEnabled(false);
        navigationMenu.findItem(R.id.tech_support_item).setVisible(false);
    }

    /**
     * hasLogout is true only for the main drawer view (nvView). Only that view gets the restricted
     * items removed and the optional separators; both views send their selections to
     * onNavigationItemSelected.
     */
    private void setupNavigation(final NavigationView navView, boolean hasLogout) {

        if (hasLogout) {
            hideRestrictedMenuItems(navView.getMenu());
        }

        navView.setNavigationItemSelectedListener(
                menuItem -> {
                    // Returning true tells NavigationView to show the item as selected.
                    onNavigationItemSelected(menuItem);
                    return true;
                });

        // Separators are drawn only when the decorate_menu_item_separator resource is true. The
        // menu list is taken as the NavigationView's first child, and the null check skips
        // decoration when that child is missing.
        if ((hasLogout && this.getResources().getBoolean(R.bool.decorate_menu_item_separator))) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navView.getChildAt(0);
            if (navigationMenuView != null) {

                DividerItemDecoration decoration =
                        new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                decoration.setDrawable(getResources().getDrawable(R.drawable.line_divider_navigation_drawer));
                navigationMenuView.addItemDecoration(decoration);
            }
        }
    }

    /**
     * Maps the requested fragment name to a numeric case and then shows that screen with
     * fragmentData as its arguments. A null bundle or a missing name shows the stations screen
     * without arguments. Every path ends in checkNotificationPermission.
     */
    private void handleFragmentExtra(Bundle fragmentData) {
        String fragment = fragmentData != null ? fragmentData.getString("FRAGMENT_IN_FLOW") : null;

        if (fragment != null) {

                 // -1 stays for any name not listed below, which falls to the default case and
                 // shows the stations screen with the same bundle.
                 int fragmentId = -1;

                 switch (fragment) {
                     case "PIN_CODE_FRAGMENT":
                         fragmentId = 1;
                         break;

                     case "REFUELLING_FRAGMENT":
                         fragmentId = 3;
                         break;

                     case "RECEIPT_FRAGMENT":
                         fragmentId = 4;
                         break;

                     case "QRCODE_FRAGMENT":
                         fragmentId = 0;
                         break;

                     case "MILEAGE_FRAGMENT":
                         fragmentId = 2;
                         break;
                 }

                 // Example: "MILEAGE_FRAGMENT" maps to 2, so a MileageFragment is added over the
                 // content and gets a back stack entry named "MILEAGE_FRAGMENT".
                 FragmentTransaction fragTransaction;

                 switch (fragmentId) {
                     case 0:
                         QrCodeFragment qrCodeFragment = new QrCodeFragment();
                         qrCodeFragment.setArguments(fragmentData);

                         fragTransaction = fragmentManager.beginTransaction();
                         // Only the QR code screen replaces the current content; the other flow
                         // screens are added on top of it.
                         fragTransaction.replace(R.id.content, qrCodeFragment, "QRCODE_FRAGMENT");
                         fragTransaction.addToBackStack(null);
                         fragTransaction.commit();

                         currentMenuIndex = 0;
                      break;

                     case 1:
                         PinCodeFragment pinCodeFragment = new PinCodeFragment();
                         pinCodeFragment.setArguments(fragmentData);

                         fragTransaction = fragmentManager.beginTransaction();
                         fragTransaction.add(R.id.content, pinCodeFragment, "PIN_CODE_FRAGMENT");
                         // A named entry lets showFragment pop back to this exact screen by its
                         // tag.
                         fragTransaction.addToBackStack("PIN_CODE_FRAGMENT");
                         fragTransaction.commit();

                         currentMenuIndex = 0;
                         break;

                     case 2:
                         MileageFragment mileageFragment = new MileageFragment();
                         mileageFragment.setArguments(fragmentData);

                         fragTransaction = fragmentManager.beginTransaction();
                         fragTransaction.add(R.id.content, mileageFragment, "MILEAGE_FRAGMENT");
                         fragTransaction.addToBackStack("MILEAGE_FRAGMENT");
                         fragTransaction.commit();

                         currentMenuIndex = 0;
                         break;

                     case 3:
                         RefuellingFragment refuellingFragment = new RefuellingFragment();
                         refuellingFragment.setArguments(fragmentData);

                         fragTransaction = fragmentManager.beginTransaction();
                         fragTransaction.add(R.id.content, refuellingFragment, "REFUELLING_FRAGMENT");
                         // Unnamed entry: showFragment cannot pop back to it by tag, but a plain
                         // popBackStack still removes it.
                         fragTransaction.addToBackStack(null);
                         fragTransaction.commit();

                         currentMenuIndex = 0;
                         break;

                     // No fragment is shown here. The loading overlay blocks input until the
                     // repository answers through onReceiptSelected, which opens the receipt, or
                     // onReceiptText, which falls back to the stations screen.
                     case 4:
                         currentMenuIndex = 0;

                         ReceiptFragment receiptFragment = new ReceiptFragment();
                         receiptFragment.setArguments(fragmentData);
                         ReceiptsRepository receiptsRepository = new
                                 ReceiptsRepository();
                         showLoading();
                         // This activity is passed as the ReceiptListener that gets the result.
                         receiptsRepository.getLastReceipt(MainActivity.this, this);
                         break;

                     default:
                         showStationsFragment(fragmentData);
                         break;
                 }
        }
        else {
             showStationsFragment(null);
        }

        checkNotificationPermission();
    }

    /**
     * The token arrives asynchronously. It is stored under "device_push_key", then the device is
     * subscribed with it or unsubscribed, with a NotificationSettingCallback that carries the same
     * allow flag. Only a success listener is attached, and the catch block handles exceptions
     * thrown while the request is being started.
     */
    private void registerDevicePush(boolean allow) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
                    instanceIdResult -> {
                        String deviceToken = instanceIdResult.getToken();

                        PrefsUtils.saveString(MainActivity.this,
                                "device_push_key", deviceToken);

                        NotificationSettingCallback notificationSettingCallback =
                                new NotificationSettingCallback(MainActivity.this, allow);

                        if (allow) {
                            DeviceSubscriptionRequests.subscribe(MainActivity.this,
                                    deviceToken, notificationSettingCallback);
                        } else {
                            DeviceSubscriptionRequests.unsubscribe(MainActivity.this,
                                    notificationSettingCallback);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();

            Log.e("MainActivity", "The device can`t be registered to the FCM service");
        } finally {
            // Runs whether or not the request could be started and before the token arrives: a
            // stored notification id above 10000 is reset to 0, so 10001 becomes 0 while 10000
            // stays.
            if (PrefsUtils.getInt(MainActivity.this,
                    "notification_id") > 10000) {
                PrefsUtils.saveInt(MainActivity.this,
                        "notification_id", 0);
            }
        }
    }

    /**
     * A stored "true" or "false" renews the registration with that choice on every call. The
     * literal string "null" opens a dialog that asks the user. Any other value does nothing.
     */
    private void checkNotificationPermission() {
        String deviceTokenStatus = PrefsUtils.getString(MainActivity.this,
                "device_allow_notifications");

        switch (deviceTokenStatus) {
            case "true":
                registerDevicePush(true);
                break;

            case "false":
                registerDevicePush(false);
                break;

            case "null":
                // Each button dismisses the dialog, registers or unregisters, and stores the
                // choice, so later calls take the silent "true" or "false" branch.
                notificationDialog = AlertDialogs.createTwoButtonDialog(this,
                        String.format(getResources().getString(R.string.notifications_permission_title),
                                "Fuelpay App"),
                        getResources().getString(R.string.notifications_permission_body),
                        getResources().getString(R.string.allow),
                        view -> {
                            notificationDialog.dismiss();
                            registerDevicePush(true);
                            PrefsUtils.saveString(getApplicationContext(),
                                    "device_allow_notifications", "true");
                        },
                        getResources().getString(R.string.deny),
                        view -> {
                            notificationDialog.dismiss();
                            registerDevicePush(false);
                            PrefsUtils.saveString(getApplicationContext(),
                                    "device_allow_notifications", "false");
                        }
                );

                if (!notificationDialog.isShowing()) {
                    notificationDialog.show();
                }

                break;
        }
    }

    /**
     * Finishes every activity of this task affinity and starts the package's launch intent again.
     * If the package manager returns no launch intent, the app is only closed.
     */
    private void restartApp(){
        restartingApp = true;
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        // finishAffinity runs before startActivity so that the relaunched task does not sit on top
        // of the old activities.
        finishAffinity();
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Registers with the context for the system locale-changed broadcast. The receiver only raises
     * the static flag; the restart happens on the next onStart.
     */
    private BroadcastReceiver getLocaleReceiver() {
        if(this.localeReceiver == null) {
            this.localeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    localeChanged = true;
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            registerReceiver(this.localeReceiver, filter);
        }

        return this.localeReceiver;
    }

    /**
     * Listens through LocalBroadcastManager, so only "logout_current_user" broadcasts sent inside
     * this process trigger it. It logs out without deleting the server session.
     */
    private BroadcastReceiver getLogoutReceiver() {
        if (this.logoutReceiver == null) {
            this.logoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logout(false);
                }
            };

            IntentFilter intentFilter = new IntentFilter("logout_current_user");
            LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(logoutReceiver, intentFilter);
        }

        return this.logoutReceiver;
    }

    /**
     * A negative index leaves both the menu and currentMenuIndex unchanged. Example: index 1
     * checks the second drawer item, which is the position onNavigationItemSelected records for
     * receipt history.
     */
    @Override
    public void setMenuItemChecked(int index, boolean checked) {
        MenuItem menuitem = index >= 0 ? this.navigationView.getMenu().getItem(index) : null;

        if (menuitem != null) {
            menuitem.setChecked(checked);
            currentMenuIndex = index;
        }
    }

    @Override
    public void showFragment(Fragment newFragment, String tag) {
        // Obtained lazily so callers that run before onCreate's assignment still have a manager.
        if (this.fragmentManager == null) {
            this.fragmentManager = this.getSupportFragmentManager();
        }

        // skip when the fragment with this tag is already visible
        Fragment prevFragment = this.fragmentManager.findFragmentByTag(tag);

        // Leaving the screen as it is avoids stacking a second copy when its menu item is selected
        // again.
        if (prevFragment != null && prevFragment.isVisible()) {
            return;
        }

        //add new fragment to stack
        if(this.fragmentManager.getBackStackEntryCount() > 0) {
            // When the back stack is empty, nothing is shown. Otherwise popBackStackImmediate with
            // flag 0 pops down to the entry named tag and keeps it. If that succeeds, the earlier
            // instance reappears and newFragment is discarded. Example: from the contact screen, a
            // stations tag pops back to the entry made by showStationsFragment.
            try {
                if (!this.fragmentManager.popBackStackImmediate(tag, 0)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The last two animations play when this entry is popped again.
                    transaction.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left, R.anim.pull_in_left, R.anim.push_out_right);
                    transaction.replace(R.id.content, newFragment, tag);
                    // Naming the entry with the tag lets a later call pop back to it instead of
                    // stacking a duplicate.
                    transaction.addToBackStack(tag);
                    transaction.commit();
                }
            } catch (IllegalStateException e) {
                // A commit or pop at an invalid point in the lifecycle is logged and the
                // navigation is dropped instead of crashing.
                e.printStackTrace();
            }
        }
    }

    /**
     * ReceiptListener callback for the last-receipt request started in handleFragmentExtra. It
     * copies the receipt's fields into the argument bundle, marks it as coming from a refuel,
     * lifts the loading overlay, and adds the receipt screen with an unnamed back stack entry that
     * onBackPressed pops.
     */
    @Override
    public void onReceiptSelected(ReceiptDto receipt) {
        Bundle fragmentData = new Bundle();

        fragmentData.putString("transactionGuid", receipt.getGuid());
        fragmentData.putString("transactionFlag", receipt.getStatus());
        fragmentData.putString("receiptStartDate", receipt.getStartDateTime());
        fragmentData.putString("receiptEndDate", receipt.getEndDateTime());
        fragmentData.putString("receipt", receipt.getReceipt());
        fragmentData.putBoolean("comesFromRefuel", true);

        Fragment receiptFragment = new ReceiptFragment();
        receiptFragment.setArguments(fragmentData);

        hideLoading();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content, receiptFragment, "RECEIPT_FRAGMENT");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The other outcome of the last-receipt request: the overlay is lifted and the stations screen
     * is shown instead of a receipt.
     */
    @Override
    public void onReceiptText(String receiptText) {
        hideLoading();
        showStationsFragment(null);

    }

    /**
     * Writes into the toolbar title view, not a toast; nothing happens when the layout has no such
     * view.
     */
    @Override
    public void showMessage(String message) {
        TextView text = (TextView) findViewById(R.id.activity_toolbar_title);

        if (text != null) {
            text.setText(message);
        }
    }

    /**
     * Only the drawer's logout item passes true, which also deletes the server session; the logout
     * broadcast and the session-expired dialog pass false. It clears stored credentials and
     * profile data, marks the user as logged out, and opens LoginActivity in a new task that
     * clears this one.
     */
    @Override
    public void logout(boolean deleteSession) {
        if (deleteSession) {
            new SessionRequests(MainActivity.this.getApplicationContext()).deleteSession();
        }

        LoginFragment.navigatedToRegister = false;
        PrefsUtils.removePref(this, "access_token");
        PrefsUtils.removePref(this, "request_mileage");
        PrefsUtils.removePref(this, "username_current_user");
        PrefsUtils.saveBoolean(this, "user_is_logged_in", false);
        PrefsUtils.removePref(this, "user_first_name");
        PrefsUtils.removePref(this, "user_last_name");
        PrefsUtils.removePref(this, "user_email");

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("parentActivity", "SplashScreen");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    @Override
    public void setButtonsEnabled(boolean enabled, boolean logo) {
        // Locking the drawer closed also blocks the swipe gesture, and the menu button is hidden
        // as well, so while disabled there is no way to open the drawer.
        if (!enabled) {
            //lock the drawer closed so it can't be swiped open
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        else {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        this.rightNavMenuButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the loading indicator and re-enables touch input.
     */
    @Override
    public void hideLoading() {

        // Cleared first so that back presses work again even if the views below are missing.
        isLoading = false;

        if (this.loadingIconContainer != null) {
            this.loadingIconContainer.setVisibility(View.INVISIBLE);

        }
        if (this.loadingIcon != null) {
            this.loadingIcon.setVisibility(View.INVISIBLE);
        }

        // accept touch input again
        if (getWindow() != null) {
            // Undoes the FLAG_NOT_TOUCHABLE that showLoading sets; without it the window keeps
            // ignoring all touches.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * visibility takes a View constant such as View.GONE; nothing happens when the layout has no
     * back button.
     */
    @Override
    public void setBackButtonVisibility(int visibility) {

        ImageButton btnbar = findViewById(R.id.back_button);

        if (btnbar!=null) {
            btnbar.setVisibility(visibility);

        }
    }

    /**
     * The index is the item's position in the main drawer menu; onCreate uses it to hide position
     * 6 in guest mode.
     */
    public void setMenuItemVisible(int index, boolean visible) {
        MenuItem menuItem =  this.navigationView.getMenu().getItem(index);
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    /**
     * handling the NavigationItem selection, means when the user select any of the menu items.
     *
     * @param menuitem Contains the selected menu item. The Application is navigating to the
     *                 chosen fragment, routed from the main activity.
     */
    public void onNavigationItemSelected(MenuItem menuitem) {
        // Each tag must match the one onBackPressed looks up. currentMenuIndex records the
        // position to check again on resume, and the screens given -1 or -4 are left unchecked.
        // Every branch ends by closing the drawers.
        final String tag;

        switch (menuitem.getItemId()) {
            case R.id.select_station_fragment_item:
                tag = "STATIONS_VIEW_TABS_FRAGMENT";

                showFragment(new StationTabsFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = 0;
                break;

            case R.id.receipt_history_fragment_item:
                Fragment receiptHistoryFragment;

                // Phones get the list screen and tablets get the history screen, each under its
                // own tag, so the two never share a back stack entry.
                if(isMobileDevice) {
                    receiptHistoryFragment = new ReceiptListFragment();
                    tag = "RECEIPT_HISTORY_FRAGMENT";
                } else {
                    receiptHistoryFragment = new ReceiptHistoryFragment();
                    tag = "RECEIPT_HISTORY_FRAGMENT_TABLET";
                }

                showFragment(receiptHistoryFragment, tag);
                menuitem.setChecked(true);
                currentMenuIndex = 1;
                break;

            case R.id.contact_fragment_item:
                tag = "CONTACT_FRAGMENT";

                showFragment(new ContactFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = 5;
                break;

            case R.id.change_password_item:
                tag = "CHANGE_PASSWORD_FRAGMENT";

                showFragment(new ChangePasswordFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = 6;
                break;

            case R.id.change_payment_type_item:
                tag = "CHANGE_PAYMENT_FRAGMENT";

                showFragment(new PaymentTypeFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = -4;
                break;

            case R.id.cards_item:
                tag = "CARDS_FRAGMENT";

                showFragment(new FleetCardsFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = 3;
                break;

            case R.id.ean_code_item:
                tag = "EAN_CODE_FRAGMENT";

                showFragment(new BarcodeFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = -1;
                break;

            case R.id.logout_item:
                // true: the server session is deleted as well.
                logout(true);
                menuitem.setChecked(false);
                break;

            case R.id.news_item:
                // onActivityResult acts on a result code of 12 and returns to the stations screen.
                startActivityForResult(new Intent(this, NewsActivity.class), 12);
                break;

            case R.id.tech_support_item:
                tag = "ABOUT_FRAGMENT";

                showFragment(new AboutFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = -1;
                break;

            case R.id.settings_item:
                tag = "SETTINGS_FRAGMENT";

                showFragment(new SettingsFragment(), tag);
                menuitem.setChecked(true);
                currentMenuIndex = 12;
                break;

            case R.id.terms_and_conditions_item:
                Intent browserIntentTermsAndConditions =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.TERMS_AND_CONDITIONS_URL)));

                // ACTION_VIEW opens the link in whatever app handles it. If none can, the
                // exception becomes a toast and the item's checked state stays as it was.
                try {
                    startActivity(browserIntentTermsAndConditions);
                    menuitem.setChecked(false);
                } catch (Exception exception) {
                    Toast.makeText(this, "Cannot open URL", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.data_privacy_item:
                Intent browserIntentDataPrivacy = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.DATA_PRIVACY_URL)));

                try {
                    startActivity(browserIntentDataPrivacy);
                    menuitem.setChecked(false);
                } catch (Exception exception) {
                    Toast.makeText(this, "Cannot open URL", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.eula_item:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.EULA)));

                try {
                    startActivity(browserIntent);
                    menuitem.setChecked(false);
                } catch (Exception exception) {
                    Toast.makeText(this, "Cannot open EULA URL", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.imprint_item:
                Intent imprintIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.IMPRINT)));

                try {
                    startActivity(imprintIntent);
                    menuitem.setChecked(false);
                } catch (Exception exception) {
                    Toast.makeText(this, "Cannot open Imprint URL",
                            Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }

        // Runs after every branch, including unknown items, so the drawer never stays open after a
        // tap.
        this.drawerLayout.closeDrawers();
    }

    @Override
    public void showLoading() {
        // Set before the overlay is shown so onBackPressed ignores input at once.
        isLoading = true;

        if (this.loadingIconContainer != null) {
            this.loadingIconContainer.setVisibility(View.VISIBLE);
        }
        if (this.loadingIcon != null) {
            this.loadingIcon.setVisibility(View.VISIBLE);
        }

        // block touch input while loading
       if (getWindow() != null) {
            // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until hideLoading clears
            // it; any path that calls showLoading must reach hideLoading.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Hides the soft keyboard when a finger lifts or moves outside the focused EditText. Text
        // fields inside a WebView are excluded by their class name.
        View v = getCurrentFocus();
        if ( ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE ) && v instanceof EditText && !v.getClass()
                .getName().startsWith("android.webkit.") ) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts screen coordinates into the view's parent coordinates. Example: view at
            // screen x 100 with left 20 and right 220; a raw x of 50 gives 50 + 20 - 100 = -30,
            // which is below 20, so the keyboard is hidden, while a raw x of 150 gives 70 and is
            // inside.
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                ActivityUtils.hideKeyboard(this);
            }
        }
        // The event is passed on in every case, so the touch still reaches its target.
        return super.dispatchTouchEvent( event );
    }

    @Override
    public void closeDrawers() {
        this.drawerLayout.closeDrawers();
    }

    @Override
    public void showSessionExpiredDialog() {
        // An open dialog from an earlier call is dismissed before the new one is built, so only
        // one is ever visible.
        if (this.sessionExpiredDialog != null && this.sessionExpiredDialog.isShowing()) {
            this.sessionExpiredDialog.dismiss();
        }

        this.sessionExpiredDialog = AlertDialogs.createTwoButtonDialog(this,
                this.getResources().getString(R.string.session_expired_title),
                this.getResources().getString(R.string.session_expired_message),
                this.getResources().getString(R.string.new_login_text),
                view -> {
                    // The only button lifts any loading overlay and logs out without deleting the
                    // session; null is passed for the second button.
                    sessionExpiredDialog.dismiss();
                    hideLoading();
                    logout(false);
                }, null, null
        );


        if (!this.sessionExpiredDialog.isShowing()) {
            this.sessionExpiredDialog.show();
        }

        // Cleared here as well as in logout so the next login starts without the register
        // navigation flag.
        LoginFragment.navigatedToRegister = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checks the result code, not the request code, so any activity that finishes with result
        // 12 brings back the stations screen.
        if (resultCode == 12) {
            showFragment(new StationTabsFragment(), "STATIONS_VIEW_TABS_FRAGMENT");
            currentMenuIndex = 0;
        }

    }

    /**
     * Handles back navigation: moves the task to the back on the stations screen, lets the
     * visible flow fragment show its cancel dialog, returns to the stations screen from the
     * menu screens and otherwise pops the back stack.
     */
    @Override
    public void onBackPressed() {
        // The drawers are closed even while loading, but the back press itself is ignored until
        // hideLoading runs.
        drawerLayout.closeDrawers();

        if (!isLoading) {
            Fragment stations = getSupportFragmentManager().findFragmentByTag("STATIONS_VIEW_TABS_FRAGMENT");

            // With one entry or fewer and the stations screen present, the app goes to the
            // background. Otherwise the visible screen decides, and the first match in the chain
            // below wins.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1 || stations == null) {
                Fragment pinCode = getSupportFragmentManager().findFragmentByTag("PIN_CODE_FRAGMENT");
                Fragment refuelling = getSupportFragmentManager().findFragmentByTag("REFUELLING_FRAGMENT");
                Fragment qrCode = getSupportFragmentManager().findFragmentByTag("QRCODE_FRAGMENT");
                Fragment receiptHistory = getSupportFragmentManager().findFragmentByTag("RECEIPT_HISTORY_FRAGMENT");
                Fragment receiptDetails = getSupportFragmentManager().findFragmentByTag("RECEIPT_FRAGMENT");
                Fragment contactFragment = getSupportFragmentManager().findFragmentByTag("CONTACT_FRAGMENT");
                Fragment changePasswordFragment = getSupportFragmentManager().findFragmentByTag("CHANGE_PASSWORD_FRAGMENT");
                Fragment aboutFragment = getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT");
                Fragment paymentTypeFragment = getSupportFragmentManager().findFragmentByTag("CHANGE_PAYMENT_FRAGMENT");
                Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
                Fragment fleetCards = getSupportFragmentManager().findFragmentByTag("CARDS_FRAGMENT");
                Fragment barcodeFragment = getSupportFragmentManager().findFragmentByTag("EAN_CODE_FRAGMENT");
                Fragment selectPumpFragment = getSupportFragmentManager().findFragmentByTag("SELECT_PUMP_FRAGMENT");
                Fragment paceStationFragment = getSupportFragmentManager().findFragmentByTag("PACE_STATION_FRAGMENT");
                MileageFragment mileageFragment = (MileageFragment) getSupportFragmentManager()
                        .findFragmentByTag("MILEAGE_FRAGMENT");

                // Backing out of pump or pace station selection ends the selection state.
                if (selectPumpFragment != null && selectPumpFragment.isVisible()) {
                    MainActivity.isSelectingPump = false;
                }

                if (paceStationFragment != null && paceStationFragment.isVisible()) {
                    MainActivity.isSelectingPump = false;
                }

                // On the stations screen, back sends the task to the background instead of popping
                // the stack.
                if(stations != null && stations.isVisible()) {
                    moveTaskToBack(true);
                }
                else if (qrCode != null && qrCode.isVisible()) {
                   ((QrCodeFragment) qrCode).showCancelDialog();
                }
                else if (mileageFragment != null && mileageFragment.isVisible()) {
                    mileageFragment.showCancelDialogNow();
                }
                else if (pinCode != null && pinCode.isVisible()) {
                    // When the PIN screen was reached from a mileage entry that still exists, back
                    // returns to mileage instead of asking to cancel.
                    if (((PinCodeFragment) pinCode).hasMileageNumber() &&
                            mileageFragment != null) {
                        getSupportFragmentManager().popBackStack();
                    }
                    else {
                        ((PinCodeFragment) pinCode).showCancelDialog();
                    }
                }
                else if (refuelling != null && refuelling.isVisible()) {
                   ((RefuellingFragment) refuelling).showCancelDialog();
                }
                else if ((receiptDetails != null && receiptDetails.isVisible())) {
                    // The receipt detail screen was added with an unnamed entry, so a plain pop
                    // removes it.
                    getSupportFragmentManager().popBackStack();
                }
                else if ((receiptHistory != null && receiptHistory.isVisible())
                        || (contactFragment != null && contactFragment.isVisible())
                        || (changePasswordFragment != null && changePasswordFragment.isVisible())
                        || (aboutFragment != null && aboutFragment.isVisible())
                        || (paymentTypeFragment != null && paymentTypeFragment.isVisible())
                        || (settingsFragment != null && settingsFragment.isVisible())
                        || (barcodeFragment != null && barcodeFragment.isVisible())
                ) {
                    // Menu screens go back to the stations screen through showFragment, which pops
                    // to the existing stations entry when there is one.
                    Fragment mainStationsFragment = new StationTabsFragment();
                    showFragment(mainStationsFragment, "STATIONS_VIEW_TABS_FRAGMENT");
                    currentMenuIndex = 0;

                } else if (fleetCards != null && fleetCards.isVisible()) {
                    // A pending default card or arrival from the QR code flow returns to the
                    // previous screen; otherwise the user goes to the stations screen.
                    if (((FleetCardsFragment) fleetCards).isDefaultCardPending() ||
                            ((FleetCardsFragment) fleetCards).isFromQrCode()) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        Fragment mainStationsFragment = new StationTabsFragment();
                        showFragment(mainStationsFragment, "STATIONS_VIEW_TABS_FRAGMENT");
                        currentMenuIndex = 0;
                    }
                } else if ((pinCode != null && pinCode.isVisible())
                        || (receiptHistory != null && receiptHistory.isVisible())
                        || (refuelling != null && refuelling.isVisible())) {
                } else {
                    // Any other visible screen, including the tablet receipt history and pump
                    // selection screens, pops one entry.
                    getSupportFragmentManager().popBackStack();
                }
            } else {
                // Reached when the stations screen exists and at most one entry is on the stack.
                moveTaskToBack(true);

            }
        }
    }

    /**
     * Sets up the layout, the navigation drawer and the broadcast receivers and shows the
     * fragment requested by the intent extras.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts LoginActivity in a new cleared task when it has not been initialized; the rest of
        // onCreate still runs.
        if(!LoginActivity.initialized) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("parentActivity", "SplashScreen");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }

        // The stored device type locks the orientation and decides which receipt history screen is
        // used.
        isMobileDevice = PrefsUtils.getBoolean(this, "is_mobile_device_key");

        this.isLoading = false;

        //lock the orientation depending on the device type
        if (isMobileDevice) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_main);

        //get Fragment Manager
        this.fragmentManager = this.getSupportFragmentManager();

        this.loadingIcon = (ProgressBar) findViewById(R.id.loadingIcon);
        this.loadingIconContainer = findViewById(R.id.loadingIconContainer);

        // Must run after fragmentManager is assigned, because every fragment path uses it; it runs
        // before the drawer views are looked up.
        handleFragmentExtra(getIntent().getExtras());

        this.rightNavMenuButton = findViewById(R.id.right_nav_menu_button);

        if (this.rightNavMenuButton != null) {
            // The header is refreshed before each opening, and the menu_type resource "end" opens
            // the drawer from the end side, while any other value opens it from the start.
            this.rightNavMenuButton.setOnClickListener(view -> {
                updateNavigationHeader();

                if (MainActivity.this.getString(R.string.menu_type).equals("end")) {
                    drawerLayout.openDrawer(Gravity.END);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setBackgroundColor(this.getResources().getColor(R.color.colorPrimary));
        }

        this.setSupportActionBar(toolbar);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // navigation
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.navigationView = (NavigationView) findViewById(R.id.nvView);

        if (this.navigationView != null) {
            // Only the main drawer view gets restricted items hidden and the separator; the bottom
            // view only gets the selection listener.
            setupNavigation(this.navigationView, true);

            updateNavigationHeader();
        }

        NavigationView navViewBottom = (NavigationView) findViewById(R.id.nvViewBottom);

        if (navViewBottom != null) {
            setupNavigation(navViewBottom, false);
        }

        ImageButton btnbar = (ImageButton) findViewById(R.id.back_button);

        if (btnbar!=null) {
            // The toolbar back button follows the same rules as the system back press.
            btnbar.setOnClickListener(view -> {
                Log.i("MainActivity", "OnBackPressed");
                onBackPressed();
            });
        }

        this.databaseHelper = ReceiptDatabaseHelper.getInstance(MainActivity.this);

        isSelectingPump = true;

        // The getters register the receivers as a side effect, so each one is registered once per
        // instance.
        this.localeReceiver = this.getLocaleReceiver();
        this.logoutReceiver = this.getLogoutReceiver();

        // Hides the drawer item at position 6 for guest users.
        if (PrefsUtils.getBoolean(this, "guest_mode_active")) {
            setMenuItemVisible(6, false);
        }

    }

    /**
     * Unregisters the broadcast receivers.
     */
    @Override
    public void onDestroy() {
        // The locale receiver is unregistered from the context and the logout receiver from
        // LocalBroadcastManager, matching how each was registered.
        if (this.localeReceiver != null) {
            this.unregisterReceiver(this.localeReceiver);
        }

        if (this.logoutReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logoutReceiver);
        }

        super.onDestroy();
    }

    /**
     * close drawer if leaving app.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means the drawer is shut when the user comes back.
        this.drawerLayout.closeDrawers();
    }

    /**
     * Checks the menu item of the current screen again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Checks the menu item stored in the static index again, since the screen may have changed
        // while the activity was away or was recreated.
        this.setMenuItemChecked(currentMenuIndex, true);

    }

    /*
     * Restarts the app when the system locale has changed.
     */
    @Override
    public void onStart() {

        // The restart runs before super.onStart, and the flag is cleared right after it so that
        // the relaunched instance does not restart again.
        if (localeChanged) {
            this.restartApp();
            localeChanged = false;
        }
        super.onStart();
    }

    /**
     * Called from onCreate and before each opening from the menu button. Guest mode shows a fixed
     * label; otherwise it shows the stored username. A null or empty username logs out without
     * deleting the session.
     */
    public void updateNavigationHeader() {
        NavigationView headerContainer = (NavigationView) findViewById(R.id.nvView);
        TextView username = headerContainer.getHeaderView(0).findViewById(R.id.header_username);

        if (username != null) {

            String usernameText;

            if (PrefsUtils.getBoolean(this, "guest_mode_active")) {
                usernameText = this.getResources().getString(R.string.logged_in_guest_mode_header_label);
            }
            else {
                usernameText = PrefsUtils.getString(this, "username_current_user");
            }

            ImageView infoButton = headerContainer.getHeaderView(0).findViewById(R.id.info_about_login_iv);
            // The info icon in the header is hidden every time the header is refreshed.
            infoButton.setVisibility(View.GONE);

            if (usernameText != null && !usernameText.equals("")) {
                username.setText(usernameText);
            }
            else {
                logout(false);
            }
        }
    }
}
