/*
 * Hosts the main screen. A bottom navigation bar swaps four fragments, each created once, into the
 * content area and adjusts the toolbar title, the toolbar's visibility and the add-favourite
 * button. On each resume it runs the forced-update check and may offer a one-time newsletter
 * subscription. It then applies home-screen shortcut and repurchase extras from the launching
 * intent to the shared Trip, and shows a blocking deprecation dialog once the cutoff has passed.
 * Payment results arrive through onActivityResult: a MobilePay request is handed to the presenter,
 * while a QuickPay result polls the presenter's IsCompleted stream until it reports completion or
 * the retry limit is reached; success ends on the tickets tab with a snackbar.
 */
package dk.oblarel.ntapp.mvp.views;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.restapi.SubscribeToNewsletterRequest;
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.contracts.MainContract;
import dk.oblarel.ntapp.mvp.presenter.MainPresenter;
import dk.oblarel.ntapp.mvp.views.base.MobilePayPaymentActivityBase;
import dk.oblarel.ntapp.mvp.views.dialogs.DeprecationDialog;
import dk.oblarel.ntapp.mvp.views.dialogs.LoadingDialog;
import dk.oblarel.ntapp.mvp.views.fragments.MainFavouritesFragment;
import dk.oblarel.ntapp.mvp.views.fragments.MainMenuFragment;
import dk.oblarel.ntapp.mvp.views.fragments.MainPurchaseFragment;
import dk.oblarel.ntapp.mvp.views.fragments.MainTicketsFragment;
import dk.oblarel.ntapp.mvp.views.listeners.MainMenuActivityResultListener;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.ForcedUpdater;
import dk.oblarel.ntapp.utils.LocationHelper;
import dk.oblarel.ntapp.utils.MobilePayHelper;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MainActivity extends MobilePayPaymentActivityBase implements MainContract.View,
        MainMenuActivityResultListener {

    //Deprecated app note
    //From May 1 the app is deprecated; a banner and a dialog point users to the new app.
    //This code handles the UI for the pre and post May 1 dates.

    public final Fragment mTicketsFragment = new MainTicketsFragment();
    /**
     * These tab fragments and the tickets one above are created once with the activity and reused
     * on every switch, so changeTabFragment puts the same instance back rather than building a new
     * one.
     */
    public final Fragment mPurchaseFragment = new MainPurchaseFragment();
    public final Fragment mFavouritesFragment = new MainFavouritesFragment();
    public final MainMenuFragment mMenuFragment = new MainMenuFragment();
    public BottomNavigationView mNavigation;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private ImageView mAddFavourite;
    private StorageHandler mStorageHandler;
    private SharedPreferencesHandler mSharedPrefs;
    private MainPresenter mPresenter;
    private final FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * Number of not-completed answers tolerated while polling a QuickPay order; with a one-second
     * pause before each retry this is about 75 seconds of waiting plus request time.
     */
    private static final int ISCOMPLETE_ERROR_THRESHOLD = 75;
    private ForcedUpdater mUpdater = null;

    /**
     * The trip is the shared instance from Trip.getInstance(); the shortcut and repurchase
     * handling in onResume writes into it.
     */
    private Trip trip = Trip.getInstance();

    /**
     * The content description is set separately so screen readers announce the accessibility
     * string rather than the visible title text.
     */
    private void setToolbarText(@StringRes int title, String accessibilityDescription) {
        mToolbarTitle.setText(title);
        mToolbarTitle.setContentDescription(accessibilityDescription);
    }
    private boolean changeTabFragment(Fragment fragment, int addFavouriteVisibility, int toolbarVisibility) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // All tabs use one tag, so a lookup by that tag yields whichever tab fragment is currently
        // shown.
        transaction.replace(R.id.content, fragment, "MAIN_MENU");
        transaction.commit();
        // Runs the commit at once, so the new fragment is attached before the toolbar changes and
        // before the bottom bar shows the new selection.
        mFragmentManager.executePendingTransactions();
        mToolbar.setVisibility(toolbarVisibility);
        mAddFavourite.setVisibility(addFavouriteVisibility);
        // Returning true lets the bottom bar mark the tapped item as selected.
        return true;
    }

    /**
     * Maps each bottom-bar item to its fragment, title and visibilities: only favourites shows the
     * add-favourite button, and the menu tab hides the whole toolbar and leaves the previous title
     * text in place.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_purchase:
                    setToolbarText(R.string.activity_main_purchase, getString(R.string.accessibility_mainactivity_buyticket_title));
                    return changeTabFragment(mPurchaseFragment, View.GONE, View.VISIBLE);
                case R.id.navigation_tickets:
                    setToolbarText(R.string.activity_main_tickets, getString(R.string.accessibility_mainactivity_tickets_title));
                    return changeTabFragment(mTicketsFragment, View.GONE, View.VISIBLE);

                case R.id.navigation_favourites:
                    setToolbarText(R.string.activity_main_favourites, getString(R.string.accessibility_mainactivity_favorite_title));
                    return changeTabFragment(mFavouritesFragment, View.VISIBLE, View.VISIBLE);

                case R.id.navigation_menu:
                    return changeTabFragment(mMenuFragment, View.GONE, View.GONE);
            }
            // Unknown item ids return false, so the selection stays unchanged.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Created once here and asked to check on every onResume.
        mUpdater = new ForcedUpdater(this);
        mPresenter = new MainPresenter(this, this);
        // The menu fragment reports back through mainMenuResult.
        mMenuFragment.setListener(this);
        mStorageHandler = StorageHandler.getInstance(this);
        mSharedPrefs = new SharedPreferencesHandler(this);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setElevation(0);
        // The Toolbar's own title is emptied because the visible title is the separate
        // toolbarTitle view set by setToolbarText.
        mToolbar.setTitle("");
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        setSupportActionBar(mToolbar);

        mAddFavourite = findViewById(R.id.addFavourite);

        mNavigation = findViewById(R.id.navigation);
        mNavigation.setElevation(0);

        // default selected tab
        mNavigation.setSelectedItemId(R.id.navigation_purchase);

        // The listener is attached only after the default selection, so that selection does not
        // start a fragment transaction. The purchase fragment is added below instead, and only on
        // a fresh start, because after recreation the fragment manager restores the shown fragment
        // itself.
        mNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.content, mPurchaseFragment);
            transaction.commit();
        }

        initDeprecationBanner();
    }

    /**
     * Chooses the banner text by the cutoff check; it is evaluated once per create, so a screen
     * kept open across the cutoff keeps the earlier text until it is recreated.
     */
    private void initDeprecationBanner() {
        //Klik på bannneret åbner app-butik og download ny app
        ViewGroup banner = findViewById(R.id.deprecated_banner);
        banner.setOnClickListener(view -> openNewAppGooglePlay());

        TextView bannerText = findViewById(R.id.deprecated_banner_textview);
        if(isBeforeMayFirst()) {
            bannerText.setText(R.string.deprecated_banner_text_before_may_1);
        } else {
            bannerText.setText(R.string.deprecated_banner_text_after_may_1);
        }
    }

    /**
     * Tries the store app's own URI scheme first; if no activity handles it, the same listing is
     * opened as a web page.
     */
    private void openNewAppGooglePlay() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.rejsekort.rejsebillet")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=dk.rejsekort.rejsebillet")));
        }
    }

    /**
     * Compares now against a cutoff built from the current time with year, month, day and hour of
     * day replaced; being before it means the pre-deprecation texts apply.
     */
    private boolean isBeforeMayFirst() {
        Calendar today = Calendar.getInstance();

        Calendar mayFirst = Calendar.getInstance();
        mayFirst.set(Calendar.YEAR, 2024);
        mayFirst.set(Calendar.MONTH, Calendar.MAY);
        mayFirst.set(Calendar.DATE, 1);
        mayFirst.set(Calendar.HOUR_OF_DAY, 0);

        return today.getTime().before(mayFirst.getTime());
    }

    /**
     * Runs on every onResume once the cutoff has passed, so the non-cancelable dialog comes back
     * each time the screen is resumed.
     */
    private void showDeprecationDialogIfNeeded() {
        if(isBeforeMayFirst()) {
            return;
        }

        DeprecationDialog dialog = DeprecationDialog.newInstance(
                getString(R.string.deprecation_title),
                getString(R.string.deprecated_banner_text_after_may_1));

        dialog.setCancelable(false);

        dialog.show(getFragmentManager(), "");
    }

    /**
     * Sets screen-reader descriptions for the four navigation ids only if the options menu holds
     * all of them; if any is missing, none is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem ticketsMenuItem = menu.findItem(R.id.navigation_tickets);
        MenuItem purchaseMenuItem = menu.findItem(R.id.navigation_purchase);
        MenuItem favoriteMenuItem = menu.findItem(R.id.navigation_favourites);
        MenuItem menuMenuItem = menu.findItem(R.id.navigation_menu);

        if (ticketsMenuItem != null && purchaseMenuItem != null && favoriteMenuItem != null && menuMenuItem != null) {
            MenuItemCompat.setContentDescription(ticketsMenuItem, getString(R.string.accessibility_mainactivity_bottomnavigation_tickets));
            MenuItemCompat.setContentDescription(purchaseMenuItem, getString(R.string.accessibility_mainactivity_bottomnavigation_purchase));
            MenuItemCompat.setContentDescription(favoriteMenuItem, getString(R.string.accessibility_mainactivity_bottomnavigation_favorite));
            MenuItemCompat.setContentDescription(menuMenuItem, getString(R.string.accessibility_mainactivity_bottomnavigation_more));
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button acts as back.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, before any other resume work.
        mUpdater.checkAndForceUpdate();

        // Show onboarding newsletter dialog, if necessary
        String email = mStorageHandler.readFile(String.class, "CACHE_DIRECTORY", "FILE_EMAIL");
        // The shown flag is set before the dialog appears, so the offer is made at most once even
        // if the user says no; it also needs a non-empty cached email.
        if (!mSharedPrefs.getDidShowNewsletterSubscription() && email != null && !email.isEmpty()) {
            mSharedPrefs.setDidShowNewsletterSubscription(true);
            showNewsletterSubscriptionDialog(email);
        }

        // handle shortcuts from homescreen
        Log.d("SHORTCUT_TEST", "RESUME MAIN ACTIVITY");
        // getIntent keeps returning the launching intent on every resume, so each handled extra is
        // removed; without that, coming back to this screen would switch tabs or rebuild the trip
        // again.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d("SHORTCUT_TEST", "HAS EXTRAS");
            if (extras.getString("SHORTCUT_PURCHASE") != null) {
                Log.d("SHORTCUT_TEST", "PURCHASE");
                mNavigation.setSelectedItemId(R.id.navigation_purchase);
                getIntent().removeExtra("SHORTCUT_PURCHASE");
            }
            if (extras.getString("SHORTCUT_TICKETS") != null) {
                Log.d("SHORTCUT_TEST", "TICKETS");
                mNavigation.setSelectedItemId(R.id.navigation_tickets);
                getIntent().removeExtra("SHORTCUT_TICKETS");
            }

            if (extras.getString("SHORTCUT_HOME") != null) {
                // Favourite shortcuts rebuild the trip and select the purchase tab; if several are
                // present, HOME, WORK and EDU run in that order and the later ones overwrite the
                // trip.
                shortcutUpdateTrip(LocationNT.Type.HOME);
                getIntent().removeExtra("SHORTCUT_HOME");
            }
            if (extras.getString("SHORTCUT_WORK") != null) {
                shortcutUpdateTrip(LocationNT.Type.WORK);
                getIntent().removeExtra("SHORTCUT_WORK");
            }
            if (extras.getString("SHORTCUT_EDU") != null) {
                shortcutUpdateTrip(LocationNT.Type.EDU);
                getIntent().removeExtra("SHORTCUT_EDU");
            }

            // Repurchase departs now from the old ticket's departure. A destination with a
            // non-zero x coordinate is reused as the destination and zones are cleared to 0.
            // Otherwise the old zone count is kept, with a floor of 2: 0 or 1 becomes 2, and 4
            // stays 4. Removed like the shortcut extras, so a later onResume keeps the user's trip.
            Ticket repurchaseTicket = extras.getParcelable("MAIN_REPURCHASE_TICKET");
            if (repurchaseTicket != null) {
                getIntent().removeExtra("MAIN_REPURCHASE_TICKET");
                trip.setDepartNow(true);

                trip.setDeparture(repurchaseTicket.getDeparture());
                // Not the current location, as the Buy tab sets it for a chosen departure: else
                // the tab shows "current location" and replaces this departure with the device's.
                trip.setCurrentLocation(false);

                if (repurchaseTicket.getDestination() != null && repurchaseTicket.getDestination().getXCoord() != 0) {
                    trip.setDestination(repurchaseTicket.getDestination());
                    trip.setZones(0);

                    trip.getDestination().setXCoord(repurchaseTicket.getDestination().getXCoord());
                    trip.getDestination().setYCoord(repurchaseTicket.getDestination().getYCoord());
                } else {
                    if (repurchaseTicket.getZones() <= 1) {
                        trip.setZones(2);
                    } else {
                        trip.setZones(repurchaseTicket.getZones());
                    }
                }
            }
        }

        // Called last, so the trip is already updated from the intent even when the dialog then
        // blocks the screen.
        showDeprecationDialogIfNeeded();
    }


    /**
     * No only closes the dialog. Yes posts a subscription for the cached email behind a loading
     * dialog and closes both dialogs when the call ends, whatever the outcome.
     */
    private void showNewsletterSubscriptionDialog(String email) {
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.intro_newsletter))
                .setMessage(R.string.intro_newsletter)
                .setCancelable(false)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int onClickId) {
                        // start loading dialog
                        final LoadingDialog loadingDialog = LoadingDialog.newInstance(false);
                        loadingDialog.show(getFragmentManager(), "");

                        // start call to subscribe
                        ServiceHandler
                                .getInstance(MainActivity.this)
                                .postSubscribeToNewsletter(new SubscribeToNewsletterRequest(email), new Callback<Void>() {
                                    @Override
                                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                        if (response.isSuccessful()) {
                                            // The flag was already set before the dialog was
                                            // shown, so this only confirms it.
                                            mSharedPrefs.setDidShowNewsletterSubscription(true);
                                            loadingDialog.dismiss();
                                            dialog.dismiss();
                                        } else {
                                            // A non-success HTTP status is handled like a network
                                            // failure and shows the same network error.
                                            handleNewsletterSubscriptionFailure();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                        Timber.e(t);
                                        handleNewsletterSubscriptionFailure();
                                    }

                                    // Shared by both error paths: closes both dialogs and shows
                                    // the network error snackbar without retrying; the offer does
                                    // not come back, since the flag stays set.
                                    private void handleNewsletterSubscriptionFailure() {
                                        loadingDialog.dismiss();
                                        dialog.dismiss();

                                        NTSnackbarHelper.show(MainActivity.this, getString(R.string.error_message_network),
                                                getWindow().getDecorView().findViewById(android.R.id.content), false);
                                    }
                                });
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // MobilePay payment result
        if (requestCode == Constants.RequestCodes.MOBILE_PAYMENT_REQUEST_CODE) {
            // The callback passed to MobilePayHelper shows the base class's loading dialog and
            // asks the presenter to check the most recently stored MobilePay order id.
            MobilePayHelper.handleOnResult(MainActivity.this, requestCode, resultCode, () -> {
                mLoadingDialog.show(getFragmentManager(), "");
                mPresenter.checkMobilePay(MobilePayHelper.getMostRecentMobilePayOrderId(this));
                return null;
            });
        }

        // 10001: QuickPay payment completed, 10002: QuickPay payment failed
        if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
            // getIntExtra falls back to 0 when the extra is absent.
            int orderId = data.getIntExtra("RETURN_QUICKPAY_ORDERID", 0);

            doWaitForQuickPayCompletion(orderId);

        } else if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY_CANCEL) {
            NTSnackbarHelper.show(MainActivity.this, getString(R.string.payment_quickpay_error),
                    getWindow().getDecorView().findViewById(android.R.id.content), false);
        } else if (requestCode != Constants.RequestCodes.MOBILE_PAYMENT_REQUEST_CODE && resultCode == RESULT_OK) {
            NTSnackbarHelper.show(MainActivity.this, getString(R.string.payment_quickpay_success),
                    findViewById(android.R.id.content), true);
            // Selecting purchase first makes the tickets selection a switch from another tab, so
            // the tickets fragment is replaced in again even when tickets was already selected.
            mNavigation.setSelectedItemId(R.id.navigation_purchase);
            mNavigation.setSelectedItemId(R.id.navigation_tickets);
        }
    }

    @Override
    public void mainMenuResult() {
        mNavigation.setSelectedItemId(R.id.navigation_tickets);
        NTSnackbarHelper.show(MainActivity.this, getString(R.string.payment_quickpay_success),
                getWindow().getDecorView().findViewById(android.R.id.content), true);
    }
    /**
     * Waits for QuickPay to confirm the order. Each false result sleeps one second on an io thread
     * and then asks again. After the threshold, the user sees the error. The observer disposes
     * itself at either end, so the next payment polls once. The counter is a one-element array so
     * the anonymous observer can change it.
     */
    private void doWaitForQuickPayCompletion(int orderId) {
        final int[] errorCounter = {0};
        final ProgressDialog progressDialog = Common.loadingProgressDialogFactory(this, false, getString(R.string.loading), "");
        progressDialog.show();

        // IsCompleted is subscribed before the first request at the end of the method. onNext runs
        // on an io thread, which is why the pause there can block and why all dialog and snackbar
        // work goes through runOnUiThread.
        mPresenter.IsCompleted
                .observeOn(Schedulers.io())
                .subscribe(new DisposableObserver<Boolean>() {
                    //observe the completed from quickpay orderid
                    @Override
                    public void onNext(Boolean isCompleted) {
                        if (!isCompleted) {
                            // Worked count: the counter goes from 0 to 75 over 75 false answers,
                            // each followed by a one-second pause and a new request; the 76th
                            // false answer ends the wait with the error.
                            if(errorCounter[0] < ISCOMPLETE_ERROR_THRESHOLD) {
                                errorCounter[0]++;
                                try {
                                    Thread.sleep(1000); //wait a bit
                                } catch (InterruptedException e) {
                                    Timber.e(e);
                                }
                                mPresenter.getQuickPayIsCompleted(orderId); //re-invoke to continue observing
                            } else {
                                dispose();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressDialog.dismiss();

                                            NTSnackbarHelper.show(MainActivity.this, getString(R.string.payment_quickpay_error),
                                                    getWindow().getDecorView().findViewById(android.R.id.content),
                                                    false);

                                        } catch (Exception e) {
                                            Timber.d("Unable to dismiss progress dialog - UI has probably been dismissed by user");
                                            FirebaseCrashlytics.getInstance().log("Unable to dismiss progress dialog - UI has probably been dismissed by user");
                                        }
                                    }
                                });
                            }
                        } else {
                            // Completion: stop observing, then on the UI thread close the dialog,
                            // show success and move to the tickets tab the same way
                            // onActivityResult does.
                            dispose();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();

                                    NTSnackbarHelper.show(MainActivity.this, getString(R.string.payment_quickpay_success),
                                            getWindow().getDecorView().findViewById(android.R.id.content),
                                            true);
                                    mNavigation.setSelectedItemId(R.id.navigation_purchase);
                                    mNavigation.setSelectedItemId(R.id.navigation_tickets);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        // First request; every later one is made from onNext.
        mPresenter.getQuickPayIsCompleted(orderId);
    }

    /**
     * Builds a trip from the current location to the stored favourite of the given type, for one
     * adult with zones 0 and empty additions. Each matching favourite overwrites the trip, so the
     * last match wins. The tab is not changed while the activity is finishing. Without stored
     * favourites the trip is left as it is.
     */
    private void shortcutUpdateTrip(LocationNT.Type type) {
        LocationNTList data = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_FAVOURITES");
        if (data == null || data.getLocationNTList() == null) {
            return;
        }
        for (LocationNT ntLocation : data.getLocationNTList()) {
            if (ntLocation.getType() == type) {
                LocationNT currentLocation = LocationHelper.tryGetCurrentLocationNT(this, this, getCurrentFocus());
                trip.setDeparture(currentLocation);

                Travelers travelers = new Travelers();
                Traveler traveler = new Traveler();
                traveler.setType(TicketType.ADULT);
                traveler.setAmount(1);
                travelers.addTraveler(traveler);
                trip.setTravelers(travelers);

                trip.setZones(0);
                trip.setDestination(ntLocation);
                // Additions are reset to an empty set, so extras from an earlier trip are not
                // carried into the shortcut trip.
                trip.setAdditions(new Additions());

                if (!isFinishing()) {
                    mNavigation.setSelectedItemId(R.id.navigation_purchase);
                }
            }
        }
    }

    /**
     * The base class handles the success first; an IllegalStateException from it or from the tab
     * switch is logged rather than thrown.
     */
    @Override
    public void returnMobilePaySuccess() {
        try {
            super.returnMobilePaySuccess();
            mNavigation.setSelectedItemId(R.id.navigation_tickets);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }
}
