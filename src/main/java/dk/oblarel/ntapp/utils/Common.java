/*
 * Static helpers shared across screens: starting a ticket payment either in the MobilePay app
 * through its redirect URI or in an in-app web view, offering to install MobilePay when no app
 * handles that URI, finding a device location, deriving a default traveler from a stored birthday,
 * and small view and dialog utilities. Location state lives in static fields. updateLastLocation
 * registers one shared listener with the GPS provider, and that listener overwrites mLastLocation
 * on each fix, which later calls return when the chosen provider has no last-known fix. Payment
 * results reach the calling activity through the request codes passed to startActivityForResult.
 */
package dk.oblarel.ntapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.restapi.Order;
import dk.oblarel.ntapp.models.restapi.OrderMobilePay;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.views.WebViewActivity;
import dk.oblarel.ntapp.mvp.views.dialogs.PaymentDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class Common {
    /**
     * Reassigned from the context on every updateLastLocation call that has permission; it stays
     * null until the first such call.
     */
    public static LocationManager mLocationManager;
    /**
     * Created on first use and then reused, so later calls pass the same listener object to
     * requestLocationUpdates.
     */
    public static LocationListener mLocationListener;

    /**
     * Latest GPS fix delivered to NTLocationListener, already converted to LocationNT. It is null
     * until the first update arrives and is only replaced, never cleared.
     */
    private static LocationNT mLastLocation;

    /**
     * Shows the payment-method dialog over the given activity and hands it the ticket and both
     * prices. The fragment tag is empty.
     */
    public static void checkPaymentMethod(OrderTicket orderTicket, double price, double priceOld, Activity context) {
        PaymentDialog payment = PaymentDialog.newInstance(orderTicket, price, priceOld);
        payment.show(context.getFragmentManager(), "");
    }

    /**
     * The flow is chosen by which argument is set. With no Order and a MobilePay order, the
     * MobilePay redirect URI is opened. In every other case the Order's payment URL opens in
     * WebViewActivity. A null activity does nothing.
     */
    public static void openPaymentWindow(Order order, OrderMobilePay orderMobilePay, Activity activity) {
        if (activity == null) {
            return;
        }

        if (order==null && orderMobilePay!=null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(orderMobilePay.getMobilePayAppRedirectUri()));
                // The order id is stored before launching so it is in place when the MobilePay
                // result comes back. Both catch branches reset it to null, so a failed launch
                // leaves no pending order id.
                MobilePayHelper.setMostRecentMobilePayOrderId(activity, orderMobilePay.getOrderId().toString());
                activity.startActivityForResult(intent, Constants.RequestCodes.MOBILE_PAYMENT_REQUEST_CODE);
            } catch (ActivityNotFoundException e) { // if no app, open install dialog
                MobilePayHelper.setMostRecentMobilePayOrderId(activity, null);

                installMobilePayDialog(activity).show();

            } catch (NullPointerException nullPointerException) { // if NullPointerException due to redirectUri still being null
                MobilePayHelper.setMostRecentMobilePayOrderId(activity, null);

                // The URI is put into the message so the Crashlytics log shows what value failed
                // to launch.
                String message = "Unable to start mobilepay payment - redirect uri might be null. Uri: " + orderMobilePay.getMobilePayAppRedirectUri();

                Timber.d(message);
                FirebaseCrashlytics.getInstance().log(message);
            }
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            // The two payment flows use different request codes, so the activity can tell a
            // web-view payment result from a MobilePay one.
            intent.putExtra("QUICKPAY_URL", order.getPaymentUrl());
            intent.putExtra("QUICKPAY_ORDER_ID", order.getOrderId());
            activity.startActivityForResult(intent, Constants.RequestCodes.REQUEST_QUICKPAY);
        }
    }

    /**
     * Builds the dialog but does not show it. The positive button opens the MobilePay store page
     * with the market: scheme and falls back to the Play Store web page when no app handles that
     * scheme. The negative button only cancels.
     */
    public static AlertDialog installMobilePayDialog(final Activity context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.mobilepay_no_app));
        builder.setMessage(context.getText(R.string.mobilepay_no_app_desc));
        builder.setPositiveButton(context.getString(R.string.mobilepay_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.danskebank.mobilepay")));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=dk.danskebank.mobilepay")));
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.mobilepay_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * Returns the freshest fix it can find, or null without fine-location permission. It tries, in
     * order, the last-known fix of the best provider for an empty Criteria, then the listener's
     * cached fix, then the most accurate last-known fix among enabled providers.
     */
    public static LocationNT updateLastLocation(Context context, Activity activity) {
        // try to get current location
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // register for location updates
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mLocationListener == null) {
                mLocationListener = new NTLocationListener();
            }

            // Updates come at most once a second, whatever the distance moved.
            long INTERVAL_TIME = 1000; // request update only every 1second
            float INTERVAL_DISTANCE = 0; // do not filter by distance, i.e. update no matter what
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_TIME, INTERVAL_DISTANCE, mLocationListener);

            // Because enabledOnly is false, getBestProvider may return a provider that is switched
            // off. Its stale last-known fix is still used if one exists.
            Location currentLocation = mLocationManager.getLastKnownLocation(mLocationManager.getBestProvider(criteria, false));

            if (currentLocation != null) {
                return new LocationNT().locationToNT(currentLocation);
            } else if (mLastLocation != null) {
                return mLastLocation;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // only ask for permission in sdk 23 and above
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }

        // else show last known location
        List<String> providers = mLocationManager.getProviders(true);
        // Reached only when the first provider and the cache both had nothing. Providers with no
        // stored fix are skipped.
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            Timber.d("last known location, provider: %s, location: %s", provider, l);
            if (l == null) {
                continue;
            }
            // A lower getAccuracy value means a smaller error radius. For example, a 40 m network
            // fix loses to an 8 m GPS fix.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                Timber.d("found best last known location: %s", l);
                bestLocation = l;
            }
        }

        if (bestLocation == null) {
            return null;
        } else {
            return new LocationNT().locationToNT(bestLocation);
        }
    }

    /**
     * Returns a single traveler whose ticket type follows the age derived from a birthday stored
     * as dd-MM-yyyy. A missing or empty birthday gives ADULT.
     */
    public static Traveler getTravelerByBirthday(Context context) {
        StorageHandler storageHandler = StorageHandler.getInstance(context);
        String birthday = storageHandler.readFile(String.class, "CACHE_DIRECTORY", "FILE_BIRTHDAY");
        Traveler traveler = new Traveler();

        if (birthday != null && !birthday.equals("")) {
            // The current time is the fallback when parsing fails. The year difference is then 0,
            // so an unparsable birthday yields CHILD_OLD_OVER_12.
            Date birthdayDate = Calendar.getInstance().getTime();

            try {
                birthdayDate = new SimpleDateFormat("dd-MM-yyyy", Locale.forLanguageTag("da-DK")).parse(birthday);
            } catch (ParseException e) {
                Timber.e(e.getMessage());
            }

            // Age is the difference of calendar years only, ignoring month and day. A difference
            // of 15 gives CHILD_OLD_OVER_12, 16 to 64 gives ADULT, and 65 or more gives SENIOR.
            Calendar nowCalendar = Calendar.getInstance();
            Calendar birthdayCalendar = Calendar.getInstance();
            birthdayCalendar.setTime(birthdayDate);

            traveler.setAmount(1);

            // if < 16
            if (nowCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR) < 16) {
                traveler.setType(TicketType.CHILD_OLD_OVER_12);
            } else if (nowCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR) >= 65) {
                traveler.setType(TicketType.SENIOR);
            } else {
                traveler.setType(TicketType.ADULT);
            }
        } else {
            traveler.setAmount(1);
            traveler.setType(TicketType.ADULT);
        }

        return traveler;
    }

    /**
     * Dims the view to 20% opacity and disables it. enableView reverses both, and null views are
     * ignored.
     */
    public static void disableView(View view) {
        if (view == null) {
            return;
        }

        view.setAlpha(0.2F);
        view.setEnabled(false);
    }

    public static void enableView(View view) {
        if (view == null) {
            return;
        }

        view.setAlpha(1F);
        view.setEnabled(true);
    }

    /**
     * Returns the spinner dialog unshown, so the caller must show it and dismiss it.
     */
    public static ProgressDialog loadingProgressDialogFactory(Context context, boolean cancelable, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Only onLocationChanged does anything. It caches each GPS fix in mLastLocation for
     * updateLastLocation to fall back on.
     */
    private static class NTLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = new LocationNT().locationToNT(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
