/*
 * Sets up app-wide state when the process starts: onCreate fills the shared Trip with empty
 * travelers and additions, builds the service and storage handlers, registers a connectivity
 * receiver, picks Firebase topics by device language, initialises Maps, adds two launcher
 * shortcuts and seeds the stored current-location favourite. It then asks the service handler for
 * bus stops. When the reply succeeds, it hands the list to a background task that writes it
 * through the storage handler. The static context is assigned at the start of onCreate, and the
 * background task reads that field, so the task relies on onCreate having run first.
 */
package dk.oblarel.ntapp.general;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.maps.MapsInitializer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.views.MainActivity;
import dk.oblarel.ntapp.services.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class NTApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate and read by StoreBusstopsLocally, which, being a static class, has no
     * other way to reach a Context.
     */
    private static Context context;
    /**
     * Replaced with the running application at the start of onCreate; getInstance hands out
     * whatever this field holds.
     */
    private static NTApplication instance = new NTApplication();
    private Trip trip = Trip.getInstance();

    /**
     * Set in onCreate and null before it runs; the bus stop request at the end of onCreate goes
     * through it.
     */
    public ServiceHandler mServiceHandler;
    public StorageHandler mStorageHandler;

    /**
     * Assigned only on API 25 and higher, so it stays null on older devices.
     */
    public ShortcutManager mShortcutManager;

    public static NTApplication getInstance() {
        if (instance == null) {
            instance = new NTApplication();
        }

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.d(this.getClass() + "onCreate");

        // Assigned before the handlers and the background task are set up, since the task later
        // reads context.
        context = this;
        instance = this;

        // Prepare global data to be used
        trip.setTravelers(new Travelers());
        trip.setAdditions(new Additions());
        // Departure and destination are cleared on each process start, together with fresh
        // Travelers and Additions objects.
        trip.setDestination(null);
        trip.setDeparture(null);
        trip.setCurrentLocation(true);

        // Internet/connection
        mServiceHandler = ServiceHandler.getInstance(this);
        // From Android 7 network changes reach only receivers registered at run time.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Writing to disk
        mStorageHandler = StorageHandler.getInstance(this);

        // Firebase
        FirebaseApp.initializeApp(this);

        // Language
        String localeLanguage = Locale.getDefault().getLanguage();

        // Firebase topic
        FirebaseMessaging
                .getInstance()
                .subscribeToTopic(getString(R.string.firebase_topic));

        // Exactly one language topic stays subscribed: a device set to Danish ("da") joins the
        // Danish topic and leaves the English one, and any other language does the opposite. A
        // change of device language therefore moves the subscription at the next start, while the
        // general topic above is joined in both cases.
        if (localeLanguage.equals("da")) {
            FirebaseMessaging
                    .getInstance()
                    .subscribeToTopic(getString(R.string.firebase_topic_da));
            FirebaseMessaging
                    .getInstance()
                    .unsubscribeFromTopic(getString(R.string.firebase_topic_en));
        } else {
            FirebaseMessaging
                    .getInstance()
                    .subscribeToTopic(getString(R.string.firebase_topic_en));
            FirebaseMessaging
                    .getInstance()
                    .unsubscribeFromTopic(getString(R.string.firebase_topic_da));

        }

        // Initialize Google maps
        MapsInitializer.initialize(this);

        // Initialising shortcuts
        initialiseShortcuts();

        // Initialising favourites - e.g. current location address
        initialiseFavourites();

        //Loading busstop location and storing locally
        mServiceHandler.getBusstopsList(new Callback<List<LocationNT>>() {
            @Override
            public void onResponse(@NonNull Call<List<LocationNT>> call, @NonNull Response<List<LocationNT>> response) {
                // Only a successful response is stored; an error code leaves any earlier bus stop
                // file in place.
                if (response.isSuccessful()) {
                    List<LocationNT> busstopList = response.body();
                    // The write runs on an AsyncTask, keeping file I/O off the main thread, where
                    // Retrofit delivers callbacks on Android.
                    new StoreBusstopsLocally().execute(busstopList);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<LocationNT>> call, @NonNull Throwable t) {
                // A failed request ends here, and the stored bus stop file, if any, is kept.
                call.cancel();
            }
        });

    }


    /**
     * Initialising shortcuts
     */
    private void initialiseShortcuts() {
        // ShortcutManager and ShortcutInfo exist only from API 25 (N_MR1), so older devices get no
        // shortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            List<ShortcutInfo> shortcutList = new ArrayList<>();

            mShortcutManager = (ShortcutManager) NTApplicationApiHelper.getSystemService(this, ShortcutManager.class);

            // Buy ticket
            Intent shortcutBuyIntent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK makes the shortcut start MainActivity in a fresh task,
            // dropping any activities already stacked there.
            shortcutBuyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shortcutBuyIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
            // The extra's key tells the two shortcut intents apart, since both otherwise target
            // MainActivity with the same action and flags.
            shortcutBuyIntent.putExtra("SHORTCUT_PURCHASE", "SHORTCUT_PURCHASE");

            // Rank orders the shortcuts in the launcher menu: this one gets 2 and the tickets
            // shortcut gets 1.
            ShortcutInfo shortcutBuyTicket = NTApplicationApiHelper.newShortcutBuilder(this, "shortcut_purchase")
                    .setRank(2)
                    .setShortLabel(getString(R.string.shortcut_purchase_short))
                    .setLongLabel(getString(R.string.shortcut_purchase_long))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_ticket_blue))
                    .setIntent(shortcutBuyIntent)
                    .build();

            shortcutList.add(shortcutBuyTicket);

            // Tickets
            Intent shortcutTicketIntent = new Intent(this, MainActivity.class);
            shortcutTicketIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
            shortcutTicketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shortcutTicketIntent.putExtra("SHORTCUT_TICKETS", "SHORTCUT_TICKETS");

            ShortcutInfo shortcutTickets = NTApplicationApiHelper.newShortcutBuilder(this, "shortcut_tickets")
                    .setRank(1)
                    .setShortLabel(getString(R.string.shortcut_tickets_short))
                    .setLongLabel(getString(R.string.shortcut_tickets_long))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_wallet_blue))
                    .setIntent(shortcutTicketIntent)
                    .build();

            shortcutList.add(shortcutTickets);
            // Shortcuts whose IDs already exist are updated, so calling this on every start does
            // not add duplicates.
            mShortcutManager.addDynamicShortcuts(shortcutList);
        }
    }

    /**
     * Stores the current location entry when no cached address list exists yet
     */
    private void initialiseFavourites() {
        // Resolves to CACHE_DIRECTORY/FILE_CURRENT_ADDRESS.dat under the app's files folder.
        // readFile returns null both when the file is missing and when it cannot be parsed, in
        // which case it has already deleted the file, so either case reseeds the default list.
        LocationNTList locationList = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_CURRENT_ADDRESS");
        if (locationList == null) {
            locationList = new LocationNTList();

            List<LocationNT> currentLocation = new ArrayList<>();
            LocationNT current = new LocationNT();
            current.setName(getString(R.string.address_location_current));
            // The seeded list holds one USER-typed entry named with the localized current-location
            // label; an existing readable file is left untouched.
            current.setType(LocationNT.Type.USER);
            currentLocation.add(current);

            locationList.setLocationNTList(currentLocation);

            mStorageHandler.saveFile(LocationNTList.class, locationList, "CACHE_DIRECTORY", "FILE_CURRENT_ADDRESS");
        }
    }


    /**
     * Static, so the task keeps no reference to the application; it reaches storage through the
     * static context instead.
     */
    @SuppressLint("StaticFieldLeak")
    private static class StoreBusstopsLocally extends AsyncTask<List<LocationNT>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(List<LocationNT>... lists) {
            LocationNTList locationList = new LocationNTList();
            // execute is called with a single list, which arrives as lists[0].
            locationList.setLocationNTList(lists[0]);

            // Save busstop data locally
            StorageHandler
                    .getInstance(context)
                    .saveFile(LocationNTList.class, locationList, "CACHE_DIRECTORY", "FILE_BUSSTOPS");

            // Returns true regardless of how the save went.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }
    }

}
