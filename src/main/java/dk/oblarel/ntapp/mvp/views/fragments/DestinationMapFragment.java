/*
 * Lets the user pick a trip destination on a map, either by tapping a stop marker or by choosing
 * an address in a separate activity, and returns the pick to the hosting activity. Map setup
 * starts from onCreateView through getMapAsync; onMapReady creates the icons, positions the camera
 * and starts LoadMarkersAsync. That task fills the stop list and a pending list of marker options,
 * which onCameraIdle and buildMapMarkersBounds turn into real markers only for the visible area.
 * mChosenLocation is shared by every handler and holds the current pick until the accept button
 * sends it back.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.views.AddressActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.NTSnackbar;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as its own map-ready, marker-click and camera-idle listener, so each of those callbacks
 * goes through this one instance and its shared fields.
 */
public class DestinationMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    /**
     * Shared trip singleton; only its destination is read here, and a pick never writes back to
     * it.
     */
    private Trip trip = Trip.getInstance();

    private StorageHandler mStorageHandler;
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleMap mGoogleMap;
    private MapView mMapView;
    private TextView mAddressButton;
    private TextView mAcceptButton;

    /**
     * Current pick, copied out of the trip, a stop or an address result, and sent back by the
     * accept button.
     */
    private LocationNT mChosenLocation;
    private LocationNT mLastLocation;

    /**
     * Stops read from the cache file on the background thread; markers are matched back to these
     * by address.
     */
    private List<LocationNT> mBusstopList = new ArrayList<>();

    /**
     * Markers already added to the map. Each stop moves from the pending options list into this
     * list once, so a marker is never added twice.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    /**
     * Marker options not yet on the map, waiting for their position to come into view at a high
     * enough zoom.
     */
    private List<MarkerOptions> mMarkerOptionsList = new ArrayList<>();
    /**
     * Stop marker currently drawn with the selected icon, reset to the plain icon when another
     * pick is made.
     */
    private Marker mLastMarker = null;
    /**
     * Last non-stop address that got its own marker; onMarkerClick falls back to it when a tapped
     * marker is not a stop.
     */
    private LocationNT mLastChosenAddress;
    private Marker mAddressMarker = null;

    /**
     * Plain and selected stop icons, built in onMapReady before the loader starts so that every
     * option it creates carries an icon.
     */
    private BitmapDescriptor mMarker;
    private BitmapDescriptor mMarkerSelected;

    /**
     * Set once stops are loaded; until then camera-idle events do not build markers.
     */
    private Boolean mDataLoaded = false;
    /**
     * True when the map opened on an existing destination, so the loader reselects or re-adds its
     * marker after loading.
     */
    private Boolean mFindPreviousMarker = false;

    /**
     * Zoom threshold: markers are built and shown only above 14, and the camera opens at 14.5 so
     * they appear at once.
     */
    private float mZoomLevel = 14.0f;

    /**
     * Accepts the pick only when the address field has text; otherwise it shows an info snackbar
     * and the activity stays open.
     */
    private View.OnClickListener acceptButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Check if chosen address is valid
            if (!mAddressButton.getText().equals("")) {
                // No type chosen create default and return
                if (mChosenLocation.getType() == null) {
                    // An untyped pick, such as an address result with no type, is returned as a
                    // stop.
                    mChosenLocation.setType(LocationNT.Type.STOP);
                }
                // The result intent carries the copied location under the key the caller reads,
                // then the activity closes.
                Intent output = new Intent();
                output.putExtra("RETURN_DESTINATION", mChosenLocation);
                getActivity().setResult(Constants.RequestCodes.RESULT_DESTINATION, output);
                getActivity().finish();
            } else {
                NTSnackbar addressError = new NTSnackbar(getString(R.string.destination_error_no_chosen),
                        getResources().getColor(R.color.colorSnackBG),
                        getResources().getColor(R.color.colorSnackText),
                        0,
                        getResources().getDrawable(R.drawable.ic_snack_info));
                // A duration of -1 makes the snackbar stay until it is dismissed.
                addressError.BuildSnackbar(getView()).setDuration(-1).show();
            }
        }
    };

    /**
     * Opens the address search; its answer arrives in onActivityResult under REQUEST_ADDRESS.
     */
    private View.OnClickListener addressButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent addressIntent = new Intent(getContext(), AddressActivity.class);
            startActivityForResult(addressIntent, Constants.RequestCodes.REQUEST_ADDRESS);
        }
    };

    /**
     * Helper method to convert Vector assets to bitmap
     *
     * @param context    Context of the activity
     * @param drawableId Drawables reference
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        // Draws the vector drawable into an ARGB bitmap at its own intrinsic size, since map
        // marker icons must be bitmaps.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Mutating the wrapped drawable keeps any change to its state from reaching other users of
        // the same resource.
        drawable = (DrawableCompat.wrap(drawable)).mutate();

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        // Only the plain stop icon is shrunk to 60 by 60 pixels; the selected icon keeps its
        // intrinsic size, so it stands out.
        if (drawableId == R.drawable.ic_map_marker) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, false);
        }

        return bitmap;
    }

    public static DestinationMapFragment newInstance() {
        return new DestinationMapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Permission lint is suppressed because location use is guarded at run time, and location
     * access is requested before the map is ready.
     */
    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_destination_map, container, false);

        // Prepare location service
        getLocationPermission();

        // Storage and location clients are set up here because LoadMarkersAsync and onMapReady
        // depend on them later.
        mStorageHandler = StorageHandler.getInstance(getContext());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        mAddressButton = view.findViewById(R.id.textAddress);
        mAddressButton.setOnClickListener(addressButtonClick);

        // Setup objects
        mMapView = view.findViewById(R.id.mapView);
        // The MapView must get the fragment's lifecycle calls by hand; onResume is called here as
        // well so the map starts drawing before getMapAsync calls back.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mMapView.getMapAsync(this);

        // Check if available data can be used before calling a map ready status. A copy, so that a
        // pick that is not accepted leaves the trip's destination as it was.
        if (trip.getDestination() != null) {
            mChosenLocation = new LocationNT(trip.getDestination());
            mChosenLocation.setType(trip.getDestination().getType());
        } else {
            mChosenLocation = new LocationNT();
        }

        // The field shows the name first, then the address, else stays empty, and an empty field
        // blocks accepting.
        if (mChosenLocation.getName() != null) {
            mAddressButton.setText(mChosenLocation.getName());
        } else if (mChosenLocation.getAddress() != null) {
            mAddressButton.setText(mChosenLocation.getAddress());
        } else {
            mAddressButton.setText("");
        }

        mAcceptButton = view.findViewById(R.id.buttonAcceptMap);
        mAcceptButton.setOnClickListener(acceptButtonClick);

        // Return the view for fragment
        return view;
    }

    /**
     * Runs once the map object exists; the icons must be made before the loader starts, since its
     * options use mMarker.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initialize maps
        MapsInitializer.initialize(getActivity());

        mGoogleMap = googleMap;

        // Create map icon
        mMarker = BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(
                getContext(), R.drawable.ic_map_marker));
        mMarkerSelected = BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(
                getContext(), R.drawable.ic_map_marker_selected));

        // Check if ask for permissions is needed
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // If fine location is still not granted, it is asked for again here; the request code
            // 1 is passed directly.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // Import Busstops
        new LoadMarkersAsync().execute();

        // A missing style resource is logged, and a style the map cannot parse is reported by a
        // false return, so the map still works unstyled.
        try {
            boolean success = mGoogleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this.getContext(), R.raw.google_map_style));

            if (!success) {
                Timber.e("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Timber.e("Can't find style.%s", e.getLocalizedMessage());
        }

        // Leave map space for gui on screen
        mGoogleMap.setPadding(20, 160, 20, 160);

        // Add some extra settings for map
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer is turned on only when permission has been granted.
            mGoogleMap.setMyLocationEnabled(true);
        }

        // Setup clickable items
        mGoogleMap.setOnMarkerClickListener(this);
        // Camera-idle drives marker building and hiding, so it must be set for any stop to appear
        // after the first load.
        mGoogleMap.setOnCameraIdleListener(this);

        // Check if activity is called from an previous location
        mLastLocation = Common.updateLastLocation(getContext(), getActivity());
        // Camera choice: an existing destination whose address is not the unknown-location text
        // comes first, then the last known device location, then a fixed fallback position.
        if (mChosenLocation.getAddress() != null && !mChosenLocation.getAddress().equals(getString(R.string.address_location_unknown))) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mChosenLocation.getYCoord(),
                            mChosenLocation.getXCoord()), mZoomLevel + .5f));
            // The loader will then reselect this destination's stop marker, or add a plain marker
            // if no stop matches.
            mFindPreviousMarker = true;
        } else if (mLastLocation != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mLastLocation.getYCoord(),
                            mLastLocation.getXCoord()), mZoomLevel + .5f));
        } else {
            // Failed to get last location, move camera to a default position
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(57.046707, 9.935932), mZoomLevel + .5f));
        }
    }

    /**
     * Only the location request code is examined; nothing else is done with the answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case Constants.RequestCodes.REQUEST_LOCATION_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                }
        }

    }

    /**
     * Handles the address search result and copies it field by field into the current pick before
     * updating the text, camera and markers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent output) {

        // Both the request code and the address result code must match, so cancelled searches
        // change nothing.
        if (requestCode == Constants.RequestCodes.REQUEST_ADDRESS && resultCode == Constants.RequestCodes.RESULT_ADDRESS) {
            // Update LocationNT
            // Catch possible null pointer exceptions when using the app from background
            try {
                // A missing intent or extra throws here and is recorded to Crashlytics, leaving
                // the pick partly or not at all updated.
                LocationNT returnLocation = output.getExtras().getParcelable("RETURN_ADDRESS");
                mChosenLocation.setStopId(returnLocation.getStopId());
                mChosenLocation.setAddress(returnLocation.getAddress());
                mChosenLocation.setName(returnLocation.getName());
                mChosenLocation.setXCoord(returnLocation.getXCoord());
                mChosenLocation.setYCoord(returnLocation.getYCoord());
                mChosenLocation.setTime(returnLocation.getTime());
                mChosenLocation.setType(returnLocation.getType());

                // Check for current location
                if (mChosenLocation.getName() != null &&
                        mChosenLocation.getName().equals(getString(R.string.address_location_current))) {
                    // The current-location choice uses fresh device coordinates only if an earlier
                    // fix existed; otherwise the user sees an error snackbar and the coordinates
                    // stay as returned.
                    if (mLastLocation != null) {
                        mLastLocation = Common.updateLastLocation(getContext(), getActivity());
                        mChosenLocation.setXCoord(mLastLocation.getXCoord());
                        mChosenLocation.setYCoord(mLastLocation.getYCoord());
                        mAddressButton.setText(mChosenLocation.getName());
                    } else {
                        NTSnackbar locationCurrent = new NTSnackbar(getString(R.string.location_denied),
                                getResources().getColor(R.color.colorSnackBG),
                                getResources().getColor(R.color.colorSnackText),
                                0,
                                getResources().getDrawable(R.drawable.ic_snack_error));
                        locationCurrent.BuildSnackbar(getView()).setDuration(-1).show();
                    }
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Prioritize set text to address if exists
            if (mChosenLocation.getAddress() != null && !mChosenLocation.getAddress().equals("")) {
                // A non-empty address replaces the name set above, so the address wins in the
                // field.
                mAddressButton.setText(mChosenLocation.getAddress());
            }

            // Moves to zoom 14, not 14.5, so stop markers may stay hidden until the user zooms in.
            try {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mChosenLocation.getYCoord(),
                                mChosenLocation.getXCoord()), mZoomLevel));
            } catch (Exception e) {
                Timber.w("Unable to move camera after getting result back from activity");
                FirebaseCrashlytics.getInstance().log("Unable to move camera after getting result back from activity");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Update map
            try {
                // A result whose address matches a loaded stop marker's title is selected like a
                // tap; any other result gets its own plain marker.
                Marker marker = locationToMarker(mChosenLocation);
                if (marker != null) {
                    onMarkerClick(marker);
                } else {
                    // Add a non-pathway marker
                    // remove old marker from map
                    if (mAddressMarker != null) {
                        // Only one address marker exists at a time: the old one is removed before
                        // the new one is added.
                        mAddressMarker.remove();
                    }
                    mAddressMarker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord())).title(mChosenLocation.getAddress()));
                    mLastChosenAddress = mChosenLocation;
                    // Reset last mark
                    if (mLastMarker != null) {
                        // Un-highlights the previously selected stop, because the pick is now the
                        // address marker.
                        mLastMarker.setIcon(mMarker);
                    }
                }
            } catch (Exception e) {
                Timber.w("Unable set map marker after getting result back from activity");
                FirebaseCrashlytics.getInstance().log("Unable set map marker after getting result back from activity");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Selects a tapped marker as the pick and returns true, so the map skips its default marker
     * handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Update last marker
        //Assuming chosen address is already set
        if (mLastMarker != null) {
            mLastMarker.setIcon(mMarker);
        }
        // A marker whose title matches no stop address returns null, and the pick falls back to
        // the last chosen address.
        LocationNT newLocation = markerToLocation(marker);
        if (newLocation != null) {
            // The address marker is removed only when the tapped stop differs from that address's
            // stop id.
            if (mLastChosenAddress != null && !newLocation.getStopId().equals(mLastChosenAddress.getStopId())) {
                // remove old marker from map
                if (mAddressMarker != null) {
                    mAddressMarker.remove();
                }
            }
            // Update current chosen location
            double xCoord = newLocation.getXCoord();
            // Stops keep latitude in X, as the loader's LatLng shows, so the copy swaps X and Y to
            // match the Y-as-latitude form used by camera moves and the address marker.
            double yCoord = newLocation.getYCoord();
            // The stop is copied, so later changes to the pick do not alter the loaded stop list.
            mChosenLocation = new LocationNT(newLocation);
            mChosenLocation.setXCoord(yCoord);
            mChosenLocation.setYCoord(xCoord);
            marker.setIcon(mMarkerSelected);
            mAddressButton.setText(mChosenLocation.getAddress());
            // Save as last
            mLastMarker = marker;

        } else {
            // Update current chosen location using a previous normal address
            mChosenLocation = mLastChosenAddress;
            // Shows the address of the fallback pick, which is the last address marker's location.
            mAddressButton.setText(mChosenLocation.getAddress());
        }

        return true;
    }

    /**
     * Runs after each camera move; above zoom 14 with data loaded, it adds markers for the newly
     * visible area and reselects the pick's marker.
     */
    @Override
    public void onCameraIdle() {

        // Update marker visibility depending on zoom level and rebuild if needed
        LatLngBounds mapBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        // For example, at zoom 14.5 markers are built and shown; at exactly 14.0 the condition
        // fails and every marker is hidden.
        if (mGoogleMap.getCameraPosition().zoom > mZoomLevel) {
            if (mDataLoaded) {
                buildMapMarkersBounds(mapBounds);
                // Reselect the marker of the chosen location after rebuilding
                Marker marker = locationToMarker(mChosenLocation);
                // Reselecting re-applies the selected icon, since the pick's marker may have just
                // been added with the plain icon.
                if (marker != null) {
                    onMarkerClick(marker);
                }
            }
        }

        // Runs on every idle, even before data loads, so markers outside the view or below the
        // threshold are hidden.
        mapMarkersVisibilityCheck(mapBounds);
    }

    /**
     * These lifecycle calls are forwarded because a MapView does not follow the fragment's
     * lifecycle by itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Asks for fine location when it is not granted; the runtime request is made only on API 23
     * and up, where runtime permissions exist.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }
    }

    /**
     * Moves each pending option inside the bounds onto the map; options outside stay pending for
     * later camera moves.
     */
    private void buildMapMarkersBounds(LatLngBounds mapBounds) {
        // Add markers to map
        List<MarkerOptions> markersToRemove = new ArrayList<>();
        for (MarkerOptions option : mMarkerOptionsList) {
            if (mapBounds.contains(option.getPosition())) {
                Marker marker = mGoogleMap.addMarker(option);
                // Matches are collected and removed after the loop, because removing while
                // iterating would throw a concurrent modification error.
                markersToRemove.add(option);
                mMarkerList.add(marker);
            }
        }

        // Remove markers from optionList
        mMarkerOptionsList.removeAll(markersToRemove);
    }

    /**
     * Above the zoom threshold, markers are shown only inside the visible bounds; at or below it
     * all are hidden.
     */
    private void mapMarkersVisibilityCheck(LatLngBounds mapBounds) {
        // Hide items not in screen bounds
        if (mGoogleMap.getCameraPosition().zoom > mZoomLevel) {
            for (Marker marker : mMarkerList) {
                if (mapBounds.contains(marker.getPosition())) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }
            }
        } else {
            // Show nothing
            for (Marker marker : mMarkerList) {
                marker.setVisible(false);
            }
        }
    }

    /**
     * Finds the first stop whose address equals the marker's title, so stops sharing an address
     * resolve to the first one.
     */
    private LocationNT markerToLocation(Marker marker) {
        LocationNT newLocation = null;

        for (LocationNT location : mBusstopList) {
            if (marker.getTitle().equals(location.getAddress())) {
                newLocation = location;
                // Set type if no type is present
                if (location.getType() == null) {
                    // Sets the type on the shared stop object itself, so the default stays on it
                    // in the list.
                    newLocation.setType(LocationNT.Type.STOP);
                }
                break;
            }
        }
        return newLocation;
    }

    /**
     * Finds the first added marker titled with the location's address; stops still pending in the
     * options list are not found.
     */
    private Marker locationToMarker(LocationNT locationNT) {
        // Using the stored marker list try to access the previous marker
        Marker newMarker = null;

        for (Marker marker : mMarkerList) {
            if (marker.getTitle().equals(locationNT.getAddress())) {
                newMarker = marker;
                break;
            }
        }
        // Return previous found marker
        return newMarker;
    }

    /**
     * Reads stops from the cache off the main thread, then builds visible markers on the main
     * thread in onPostExecute.
     */
    private class LoadMarkersAsync extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {

            // A null read leaves both lists empty, and the map then shows no stop markers.
            LocationNTList storedStops = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS");

            if (storedStops != null){
                // Appending means each stop is listed once per run of the task, and the task runs
                // each time the map becomes ready.
                mBusstopList.addAll(storedStops.getLocationNTList());

                for (LocationNT location : mBusstopList) {
                    // Latitude comes from X and longitude from Y, and the title is the address,
                    // which all marker-to-stop matching relies on.
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(location.getXCoord(), location.getYCoord()))
                            .icon(mMarker)
                            .anchor(0.5f, 0.5f)
                            .title(location.getAddress());

                    mMarkerOptionsList.add(markerOptions);
                }
            }

            // The result is unused, since onPostExecute reads only the shared lists.
            return null;
        }

        /**
         * Runs on the main thread, so it can touch the map safely once the background task has
         * filled the lists.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            // Check if data is ready
            mDataLoaded = true;

            // Update choice
            LatLngBounds mapBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
            // Markers for the visible area are built right away, even before the zoom check that
            // runs on camera idle.
            buildMapMarkersBounds(mapBounds);

            // Only when the map opened on an existing destination: its stop marker is selected, or
            // a plain address marker is added and remembered.
            if (mFindPreviousMarker) {
                Marker marker = locationToMarker(mChosenLocation);
                if (marker != null) {
                    onMarkerClick(marker);
                } else {
                    // Add a non-pathway marker
                    mAddressMarker = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord())).title(mChosenLocation.getAddress()));
                    mLastChosenAddress = mChosenLocation;
                }
            }
        }
    }
}
