/*
 * Lets the user pick a trip's departure on a map of bus stops or through the address screen, and
 * hands the choice back to the caller. onCreate seeds mChosenLocation from the shared Trip or the
 * current position. onMapReady styles the map, places the camera and starts LoadMarkersAsync,
 * which reads the cached stops off the main thread and turns them into MarkerOptions. Markers are
 * added lazily as the camera settles at zoom 14 or more, and the selected marker is found again by
 * matching its title to the chosen address. Accepting writes mChosenLocation into the Trip and
 * finishes with RESULT_DEPARTURE.
 */
package dk.oblarel.ntapp.mvp.views;

import android.Manifest;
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
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.contracts.DepartureContract;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.LocationHelper;
import dk.oblarel.ntapp.utils.NTSnackbar;
import dk.oblarel.ntapp.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DepartureActivity extends BaseActivity implements DepartureContract.View, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private DepartureContract.Presenter mPresenter;
    private TextView mAddressButton;
    private TextView mAcceptButton;

    /**
     * Filled from the cache by LoadMarkersAsync; markerToLocation looks a clicked marker up here
     * by its address title.
     */
    private List<LocationNT> mBusstopList = new ArrayList<>();
    /**
     * Markers already on the map; locationToMarker and mapMarkersVisibilityCheck only see markers
     * in this list.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    /**
     * Options not yet on the map; buildMapMarkersBounds moves each one out when its position first
     * falls on screen, so no stop is added twice.
     */
    private List<MarkerOptions> mMarkerOptionsList = new ArrayList<>();
    /**
     * The stop marker now showing the selected icon, set back to the plain icon on the next
     * selection.
     */
    private Marker mLastMarker = null;
    /**
     * Pin for a picked address that matches no stop marker; only one is kept at a time.
     */
    private Marker mAddressMarker = null;
    /**
     * mDataLoaded holds back marker building in onCameraIdle until the cache is read;
     * mFindPreviousMarker asks onPostExecute to reselect a departure that already had an address.
     */
    private Boolean mDataLoaded = false, mFindPreviousMarker = false;

    /**
     * Threshold for building and showing stop markers; the camera starts at 14.5 so markers show
     * at once.
     */
    private float mZoomLevel = 14f;

    /**
     * mChosenLocation is what accept returns; mLastChosenAddress is what a click on the address
     * pin restores.
     */
    private LocationNT mChosenLocation, mLastLocation, mLastChosenAddress;

    /**
     * Built in onMapReady before LoadMarkersAsync starts, since doInBackground puts mMarker into
     * every MarkerOptions.
     */
    private BitmapDescriptor mMarker, mMarkerSelected;
    private Trip trip = Trip.getInstance();

    private FusedLocationProviderClient mFusedLocationClient;
    private StorageHandler mStorageHandler;

    /**
     * Rasterises a vector drawable at its intrinsic size so it can back a marker icon. Only the
     * plain marker is scaled to 60 by 60 pixels; the selected one keeps its own size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)).mutate();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        if (drawableId == R.drawable.ic_map_marker)
            return Bitmap.createScaledBitmap(bitmap, 60, 60, false);
        else
            return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departure);
        ToolbarHelper.bindToolbarWithUpButton(this);
        getLocationPermission();
        mStorageHandler = StorageHandler.getInstance(getApplicationContext());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        mAddressButton = findViewById(R.id.textAddress);
        mAddressButton.setOnClickListener(addressButtonClick);

        mMapView = findViewById(R.id.mapView);
        // MapView needs the activity lifecycle forwarded by hand: onCreate and onResume here, the
        // rest in the overrides below.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // onMapReady reads mChosenLocation, which is set just below.
        mMapView.getMapAsync(this);

        // A copy, so that a pick that is not accepted leaves the trip's departure as it was.
        if (trip.getDeparture() != null) {
            mChosenLocation = new LocationNT(trip.getDeparture());
            mChosenLocation.setType(trip.getDeparture().getType());
        } else {
            // Falls back to the current position; the result may be null.
            mChosenLocation = LocationHelper.tryGetCurrentLocationNT(this, this, getCurrentFocus());
        }
        // The label prefers the name, then the address, else stays empty, and accept treats an
        // empty label as nothing chosen.
        if (mChosenLocation != null && mChosenLocation.getName() != null) {
            mAddressButton.setText(mChosenLocation.getName());
        } else if (mChosenLocation != null && mChosenLocation.getAddress() != null) {
            mAddressButton.setText(mChosenLocation.getAddress());
        } else {
            mAddressButton.setText("");
        }

        mAcceptButton = findViewById(R.id.buttonAcceptMap);
        mAcceptButton.setOnClickListener(acceptButtonClick);
    }

    private View.OnClickListener acceptButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label text, not mChosenLocation itself, decides whether a choice exists.
            if (!mAddressButton.getText().equals("")) {
                // The Trip holds this same object, so the STOP type set just below is also seen
                // through the Trip.
                trip.setDeparture(mChosenLocation);
                // Hvis ikke location type er blevet sat (normalt sat efter brugeren har valgt stoppested)
                // sæt location typen til stop.
                if (mChosenLocation.getType() == null) {
                    mChosenLocation.setType(LocationNT.Type.STOP);
                }
                Intent pass = new Intent();
                pass.putExtra("RETURN_DEPARTURE", mChosenLocation);
                // Returned under the RETURN_DEPARTURE key with a result code from Constants rather
                // than RESULT_OK.
                setResult(Constants.RequestCodes.RESULT_DEPARTURE, pass);
                finish();
            } else {
                new NTSnackbar(getString(R.string.destination_error_no_chosen), getResources().getColor(R.color.colorSnackBG), getResources().getColor(R.color.colorSnackText), 0, getResources().getDrawable(R.drawable.ic_snack_info))
                        .BuildSnackbar(findViewById(android.R.id.content)).setDuration(Snackbar.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener addressButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent addressIntent = new Intent(getApplicationContext(), AddressActivity.class);
            // The picked address comes back in onActivityResult under REQUEST_ADDRESS.
            startActivityForResult(addressIntent, Constants.RequestCodes.REQUEST_ADDRESS);
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);
        mGoogleMap = googleMap;
        mMarker = BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_map_marker));
        mMarkerSelected = BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(this, R.drawable.ic_map_marker_selected));

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // Started only after both icons exist, because the background task reads mMarker.
        new LoadMarkersAsync().execute();

        try {
            boolean success = mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style));

            if (!success) {
                Timber.e("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Timber.e("Can't find style. %s", e.getLocalizedMessage());
        }

        // Insets the map's working area by 20 pixels at the sides and 160 at top and bottom.
        mGoogleMap.setPadding(20, 160, 20, 160);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnCameraIdleListener(this);
        /* Hent sidste gemte lokationsdata. */
        mLastLocation = Common.updateLastLocation(this, this);

        // With no usable address (null or the unknown-location text) the camera goes to the last
        // known position or a fixed point; otherwise it goes to the chosen location and
        // onPostExecute is told to reselect it. Zoom is 14.5 in every case.
        if (mChosenLocation.getAddress() == null || mChosenLocation.getAddress().equals(getString(R.string.address_location_unknown))) {
            if (mLastLocation != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getYCoord(), mLastLocation.getXCoord()), mZoomLevel + 0.5f));
            } else {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.046707, 9.935932), mZoomLevel + 0.5f)); // Aalborg
            }
        } else {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord()), mZoomLevel + 0.5f));
            mFindPreviousMarker = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 1 is used by both permission requests in this class; a denial changes nothing.
            case 1: {
                if (grantResults.length > 0) {
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_DENIED:
                            break;
                        case PackageManager.PERMISSION_GRANTED:
                            // Asked in onCreate too, before the map may be ready.
                            if (mGoogleMap != null) {
                                mGoogleMap.setMyLocationEnabled(true);
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked fields, type included, are copied into the existing mChosenLocation. A null
        // intent, bundle or parcel ends in the NullPointerException catch, and the label, camera
        // and marker steps below still run with whatever was set.
        if (requestCode == Constants.RequestCodes.REQUEST_ADDRESS && resultCode == Constants.RequestCodes.RESULT_ADDRESS) {
            try {
                Bundle bundle = data.getExtras();
                LocationNT resultLocation = bundle.getParcelable("RETURN_ADDRESS");
                mChosenLocation.setStopId(resultLocation.getStopId());
                mChosenLocation.setAddress(resultLocation.getAddress());
                mChosenLocation.setName(resultLocation.getName());
                mChosenLocation.setXCoord(resultLocation.getXCoord());
                mChosenLocation.setYCoord(resultLocation.getYCoord());
                mChosenLocation.setTime(resultLocation.getTime());
                mChosenLocation.setType(resultLocation.getType());

                // When the current-location entry is picked, its coordinates are refreshed from
                // the last position. The null test uses the value read in onMapReady; if that was
                // null, the denial snackbar shows and the coordinates from the result stay.
                if (mChosenLocation.getName() != null && mChosenLocation.getName().equals(getString(R.string.address_location_current))) {
                    if (mLastLocation != null) {
                        mLastLocation = Common.updateLastLocation(this, this);
                        mChosenLocation.setXCoord(mLastLocation.getXCoord());
                        mChosenLocation.setYCoord(mLastLocation.getYCoord());
                        mAddressButton.setText(mChosenLocation.getName());
                    } else {
                        new NTSnackbar(getString(R.string.location_denied), getResources().getColor(R.color.colorSnackBG), getResources().getColor(R.color.colorSnackText), 0, getResources().getDrawable(R.drawable.ic_snack_info))
                                .BuildSnackbar(findViewById(android.R.id.content)).setDuration(Snackbar.LENGTH_SHORT).show();
                    }
                }
            } catch (NullPointerException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // A non-empty address replaces whatever label was set above.
            if (mChosenLocation.getAddress() != null && !mChosenLocation.getAddress().equals("")) {
                mAddressButton.setText(mChosenLocation.getAddress());
            }
            try {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord()), mZoomLevel));
            } catch (Exception e) {
                Timber.w("Unable to move camera after getting result back from activity");
                FirebaseCrashlytics.getInstance().log("Unable to move camera after getting result back from activity");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try {
                // A stop marker on screen with the same address title is selected through
                // onMarkerClick, which replaces mChosenLocation with a copy of that stop.
                // Otherwise a single address pin replaces any earlier one and the stop highlight
                // is cleared.
                Marker foundAddressMarker = locationToMarker(mChosenLocation);

                if (foundAddressMarker != null) {
                    onMarkerClick(foundAddressMarker);
                } else {
                    if (mAddressMarker != null) {
                        mAddressMarker.remove();
                    }
                    // Like the camera move, the pin reads Y as latitude and X as longitude.
                    mAddressMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord()))
                            .title(mChosenLocation.getAddress()));
                    // Same object as mChosenLocation, so later edits to one show in the other.
                    mLastChosenAddress = mChosenLocation;

                    if (mLastMarker != null) {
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

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The old highlight is cleared first, even when the same marker is clicked again; it is
        // set again below.
        if (mLastMarker != null) {
            mLastMarker.setIcon(mMarker);
        }
        LocationNT markerLocation = markerToLocation(marker);

        // The address pin's title matches no stop address, so a click on it restores the last
        // chosen address.
        if (markerLocation == null) { // Handle address markers
            mChosenLocation = mLastChosenAddress;
            mAddressButton.setText(mChosenLocation.getAddress());
            return true;
        }
        // Choosing a stop whose id differs from the last picked address removes that address pin.
        if (mLastChosenAddress != null && !markerLocation.getStopId().equals(mLastChosenAddress.getStopId()) && mAddressMarker != null) {
            mAddressMarker.remove();
        }

        // Stop entries keep latitude in X (their markers are built as LatLng(X, Y)), while chosen
        // locations are read as LatLng(Y, X) by the camera and the pin. The copy swaps them: a
        // stop stored as X 56.5, Y 10.0 becomes X 10.0, Y 56.5.
        double yCoord = markerLocation.getXCoord();
        double xCoord = markerLocation.getYCoord();

        // A copy, so the entry in mBusstopList keeps its own coordinate order for later lookups.
        mChosenLocation = new LocationNT(markerLocation);
        mChosenLocation.setXCoord(xCoord);
        mChosenLocation.setYCoord(yCoord);

        marker.setIcon(mMarkerSelected);
        mAddressButton.setText(mChosenLocation.getAddress());

        mLastMarker = marker;
        // Returning true consumes the click, so the map's default camera move and info window do
        // not run.
        return true;
    }

    @Override
    public void onCameraIdle() {
        // Bounds are read before any markers are added, and the same bounds drive both steps
        // below.
        LatLngBounds screen = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        // Each idle at zoom 14 or more after loading adds the stops newly in view and then
        // reselects the chosen stop, since its marker may only just have been added.
        if (mGoogleMap.getCameraPosition().zoom >= mZoomLevel && mDataLoaded) {
            /* Upon map being moved around, new markers will be build if more than zoomLevel */
            buildMapMarkersBounds(screen);

            /* Opdater den aktive maks til markeret */
            Marker foundMarker = locationToMarker(mChosenLocation);

            if (foundMarker != null) {
                onMarkerClick(foundMarker);
            }
        }
        /* Opdater den synlige karakteristik af markers */
        mapMarkersVisibilityCheck(screen);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle override forwards to the MapView after the base call.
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

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back, and no result is set on this path.
        onBackPressed();
        return true;
    }

    /* Setup the async task for loading markers from busstop file into screen. */
    private class LoadMarkersAsync extends AsyncTask<Void, Void, Integer> {

        /**
         * Only reads the cache and fills the two lists; a missing file leaves both empty.
         */
        protected Integer doInBackground(Void... params) {
            LocationNTList busstopListDisk = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS");

            if (busstopListDisk != null) {
                mBusstopList.addAll(busstopListDisk.getLocationNTList());

                for (LocationNT locationNT : mBusstopList) {
                    MarkerOptions item = new MarkerOptions()
                            .position(new LatLng(locationNT.getXCoord(), locationNT.getYCoord()))
                            .icon(mMarker)
                            .anchor(0.5f, 0.5f)
                            .title(locationNT.getAddress());

                    mMarkerOptionsList.add(item);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread and adds markers for the current view at any zoom.
         */
        protected void onPostExecute(Integer result) {
            mDataLoaded = true;
            LatLngBounds screen = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

            buildMapMarkersBounds(screen);

            // Reselects a departure that already had an address: its stop marker if one is on
            // screen with the same title, else an address pin.
            if (mFindPreviousMarker) {
                Marker foundAddressMarker = locationToMarker(mChosenLocation);

                if (foundAddressMarker != null) {
                    onMarkerClick(foundAddressMarker);
                } else {
                    mAddressMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord()))
                            .title(mChosenLocation.getAddress()));
                    mLastChosenAddress = mChosenLocation;
                }
            }
        }
    }

    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /* Tager det aktuelle vindue og tilføjer alle markører fra listen med MarkerOptions,
     * som ligger i det, til kortet. */
    private void buildMapMarkersBounds(LatLngBounds screen) {
        // Added options are collected and removed after the loop, because removing from
        // mMarkerOptionsList inside the for-each would throw ConcurrentModificationException.
        List<MarkerOptions> removeList = new ArrayList<>();

        for (MarkerOptions item : mMarkerOptionsList) {
            if (screen.contains(item.getPosition())) {
                Marker newMarker = mGoogleMap.addMarker(item);
                removeList.add(item);
                mMarkerList.add(newMarker);
            }
        }
        mMarkerOptionsList.removeAll(removeList);
    }

    /**
     * A marker is visible only when zoom is at least 14 and its position lies inside the given
     * bounds.
     */
    private void mapMarkersVisibilityCheck(LatLngBounds screen) {
        if (mGoogleMap.getCameraPosition().zoom >= mZoomLevel) {
            for (Marker item : mMarkerList) {
                if (screen.contains(item.getPosition())) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        } else {
            for (Marker item : mMarkerList) {
                item.setVisible(false);
            }
        }
    }

    /**
     * Returns the first stop whose address equals the marker title, or null for a null or untitled
     * marker or no match. A missing type is set to STOP on the shared list entry itself.
     */
    private LocationNT markerToLocation(Marker marker) {
        for (LocationNT item : mBusstopList) {
            if (marker != null && marker.getTitle() != null && marker.getTitle().equals(item.getAddress())) {
                if (item.getType() == null) {
                    item.setType(LocationNT.Type.STOP);
                }
                return item;
            }
        }
        return null;
    }

    /* Finder den viste markør hvis titel matcher lokationens adresse, ellers null. */
    private Marker locationToMarker(LocationNT location) {
        // Only markers already added are searched, so a stop that has never been on screen yields
        // null.
        for (Marker item : mMarkerList) {
            if (item.getTitle().equals(location.getAddress())) {
                return item;
            }
        }
        return null;
    }
}
