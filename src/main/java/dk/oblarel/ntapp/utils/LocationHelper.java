/*
 * Turns the fix from Common.updateLastLocation into a LocationNT named as the current location.
 * When the Geocoder finds a match, the first address line of the nearest one is added. With no
 * fix, it shows an error snackbar on the given view and returns null.
 */
package dk.oblarel.ntapp.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.LocationNT;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LocationHelper {

    /**
     * Tries to get current location and convert to LocationNT object
     *
     * @param context  Context
     * @param activity Activity
     * @param view     View
     * @return LocationNT
     */
    public static LocationNT tryGetCurrentLocationNT(Context context, Activity activity, View view) {
        if (context == null) {
            return null;
        }

        LocationNT currentLocation = Common.updateLastLocation(context, activity);
        Geocoder coder = new Geocoder(context);
        List<Address> address = new ArrayList<>();

        if (currentLocation != null) {
            try {
                // Latitude is taken from the Y coordinate and longitude from X, with at most one
                // result. Exceptions such as a missing geocoding service are logged, leaving the
                // empty list, so the location is returned without an address.
                address = coder.getFromLocation(currentLocation.getYCoord(), currentLocation.getXCoord(), 1);
            } catch (Exception e) {
                Timber.e(e);
            }

            currentLocation.setName(context.getString(R.string.address_location_current));

            if (address != null && address.size() > 0) {
                currentLocation.setAddress(address.get(0).getAddressLine(0));
            }
            return currentLocation;
        } else {
            NTSnackbarHelper.show(context, context.getString(R.string.main_purchase_no_location), view, false);
            return null;
        }
    }
}
