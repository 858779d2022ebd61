/*
 * Lets the user pick a location for a favourite and name it, then returns it to the caller as an
 * activity result. The location comes either from the address screen's result or from tapping a
 * bus stop marker on the map. onCreate reads an optional location to edit and fills the fields.
 * onMapReady sets up the map and starts a background load of cached bus stops into pending marker
 * options, which are turned into markers only for the visible region, at load time and in
 * onCameraIdle when zoomed in past mZoomLevel. mChosenLocation holds the current selection:
 * onMarkerClick and onActivityResult change it and the accept button returns it. Markers and stops
 * are matched by marker title equal to the stop address.
 */
package dk.oblarel.ntapp.mvp.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.contracts.AddFavouriteContract;
import dk.oblarel.ntapp.mvp.presenter.AddFavouritePresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.LocationHelper;
import dk.oblarel.ntapp.utils.NTSnackbar;
import dk.oblarel.ntapp.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Screen for adding or editing a favourite location, chosen by address or from the bus stops on a map
 */

public class AddFavouriteActivity extends BaseActivity implements AddFavouriteContract.View,
        OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private TextView mToolbarText;
    private TextView mAddressButton;
    private TextView mAcceptButton;
    private EditText mNameField;
    private AddFavouriteContract.Presenter mPresenter;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Filled from the cache by LoadMarkersAsync; markerToLocation searches it by address.
     */
    private List<LocationNT> mBusstopList = new ArrayList<>();
    /**
     * Markers already added to the map; it only grows as new regions come into view.
     */
    private List<Marker> mMarkerList = new ArrayList<>();
    /**
     * Options not yet added to the map; buildMapMarkersBounds moves entries from here to
     * mMarkerList, so each stop is added at most once.
     */
    private List<MarkerOptions> mMarkerOptionsList = new ArrayList<>();
    /**
     * Both icons are built in onMapReady before LoadMarkersAsync starts, because the background
     * task reads mMarker.
     */
    private BitmapDescriptor mMarker;
    private BitmapDescriptor mMarkerSelected;
    /**
     * The stop marker drawn with the selected icon; it is reset to mMarker when another marker is
     * clicked.
     */
    private Marker mLastMarker = null;
    /**
     * At most one marker for a chosen address that matches no stop; an existing one is removed
     * before a new one is added.
     */
    private Marker mAddressMarker = null;
    /**
     * Set only in onPostExecute; until then onCameraIdle adds no markers.
     */
    private Boolean mDataLoaded = false;
    /**
     * Set in onMapReady when a known address is being edited, so the previous choice is
     * re-selected once markers load.
     */
    private Boolean mFindPreviousMarker = false;
    /**
     * Stop markers show only when zoom is strictly above this; the camera starts at 14.5 so they
     * appear at once.
     */
    private float mZoomLevel = 14f; // When data should be visible
    private LocationNT mChosenLocation;
    /**
     * Its type is kept when a new address or stop is picked, so a HOME favourite stays HOME.
     */
    private LocationNT mOriginalLocation; // only for edit
    /**
     * Device location, or null when none could be read.
     */
    private LocationNT mLastLocation;
    /**
     * The location behind mAddressMarker; clicking that marker restores it as the selection.
     */
    private LocationNT mLastChosenAddress;
    /**
     * Cleared when the incoming location has a name; it decides which result code and extra key
     * accept uses.
     */
    private boolean mNewFavourite = true;
    private StorageHandler mStorageHandler;
    private static final int ADD_ADDRESS_REQUEST = Constants.RequestCodes.REQUEST_ADDRESS;
    private static final int ADD_FAVOURITE_RESPONSE_ADDRESS = Constants.RequestCodes.RESULT_ADDRESS;

    /**
     * Reads the cached stop list off the UI thread and builds marker options; onPostExecute runs
     * on the UI thread, where markers may be added.
     */
    private class LoadMarkersAsync extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            LocationNTList busstops = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS");

            // When the read yields null, no options are built, but onPostExecute still marks data
            // as loaded.
            if (busstops != null) {
                mBusstopList.addAll(busstops.getLocationNTList());

                for (LocationNT busstop : mBusstopList) {
                    // Stop positions use X as latitude and Y as longitude, the reverse of the
                    // other locations here, which onMarkerClick accounts for. The title is the
                    // address, the key used by markerToLocation and locationToMarker.
                    MarkerOptions markerOptions = new MarkerOptions().
                            position(new LatLng(busstop.getXCoord(), busstop.getYCoord())).icon(mMarker).anchor(0.5f, 0.5f).title(busstop.getAddress());
                    mMarkerOptionsList.add(markerOptions);
                }
            }
            // The result is not read by onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mDataLoaded = true;
            // Markers for the visible region are added here without the zoom check onCameraIdle
            // makes.
            LatLngBounds latLngBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
            buildMapMarkersBounds(latLngBounds);
            //Select the previously chosen location if there was one
            if (mFindPreviousMarker) {
                // Only markers already added can match, so this finds the previous stop only if it
                // lies in the current view.
                Marker previousMarker = locationToMarker(mChosenLocation);

                if (previousMarker != null) {
                    onMarkerClick(previousMarker);
                } else {
                    //Add marker at the custom position
                    mAddressMarker = mGoogleMap.addMarker(
                            new MarkerOptions().position(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord())).title(mChosenLocation.getAddress())
                    );
                    mLastChosenAddress = mChosenLocation;
                }
            }
        }
    }

    /**
     * Converts drawables to bitmaps usable as map marker icons.
     *
     * @param context Current context
     * @param id      drawable id
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        drawable = (DrawableCompat.wrap(drawable)).mutate();

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        if (id == R.drawable.ic_map_marker) {
            return Bitmap.createScaledBitmap(bitmap, 60, 60, false);
        } else {
            return bitmap;
        }
    }

    /**
     * Predefined onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_favourite);

        mPresenter = new AddFavouritePresenter(this);

        mToolbarText = findViewById(R.id.toolbarTitle);

        ToolbarHelper.bindToolbarWithUpButton(this);

        // Asked early; onMapReady checks again and enables the location layer if the permission is
        // granted.
        getLocationPermission();

        mStorageHandler = StorageHandler.getInstance(getApplicationContext());

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        mAddressButton = findViewById(R.id.textAddress);
        mAddressButton.setOnClickListener(addressButtonClick);

        mNameField = findViewById(R.id.textNameEdit);

        mAcceptButton = findViewById(R.id.buttonAcceptMap);

        mMapView = findViewById(R.id.mapView);
        // MapView must get lifecycle calls forwarded; the overrides below do so for later events.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // onMapReady follows asynchronously, so mGoogleMap is null until then.
        mMapView.getMapAsync(this);

        Bundle args = getIntent().getExtras();

        // Extras mean edit mode. mChosenLocation changes as the user picks, while
        // mOriginalLocation keeps the original type.
        if (args != null) {
            mChosenLocation = args.getParcelable("EDIT_FAVOURITE");
            mOriginalLocation = args.getParcelable("EDIT_FAVOURITE");
            mToolbarText.setText(getString(R.string.activity_edit_favourite));
            mToolbarText.setContentDescription(getString(R.string.accessibility_fragment_destination_map_title));
            mAcceptButton.setText(getString(R.string.favourites_edit_button));

            // These three types keep their fixed names, so only the name field is locked; the
            // location can still change.
            if (mOriginalLocation.getType() == LocationNT.Type.HOME ||
                    mOriginalLocation.getType() == LocationNT.Type.WORK || mOriginalLocation.getType() == LocationNT.Type.EDU) {
                disableEditText(mNameField);
            }
        } else {
            mChosenLocation = new LocationNT();
        }
        // Whether the location has a name, not whether extras exist, decides between new and edit.
        if (mChosenLocation.getName() != null) {
            mNameField.setText(mChosenLocation.getName());
            mNewFavourite = false;
        }

        if (mChosenLocation.getAddress() != null) {
            mAddressButton.setText(mChosenLocation.getAddress());
        } else {
            // Accept treats empty address text as nothing chosen.
            mAddressButton.setText("");
        }
        mAcceptButton.setOnClickListener(acceptButtonClick);
    }

    /**
     * Predefined method to initialize Maps
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getApplicationContext());

        mGoogleMap = googleMap;

        // Must run before LoadMarkersAsync, which reads mMarker on its background thread.
        mMarker = BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_map_marker));
        mMarkerSelected = BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_map_marker_selected));

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // onPostExecute can only run after this method returns, so it sees the camera position set
        // below.
        new LoadMarkersAsync().execute();

        try {
            boolean success = mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style));

            // A style that fails to parse or load is only logged, and the map keeps its default
            // look.
            if (!success) {
                Timber.e("Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Timber.e("Can't find style. " + e.getLocalizedMessage());
        }
        mGoogleMap.setPadding(20, 160, 20, 160); // left, top, right, bottom

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        mGoogleMap.setOnMarkerClickListener(this);

        mGoogleMap.setOnCameraIdleListener(this);

        mLastLocation = LocationHelper.tryGetCurrentLocationNT(this, this, findViewById(android.R.id.content));

        // Camera target order: the chosen address unless it is the unknown-location text, then the
        // device location, then fixed coordinates. Zoom 14.5 is above mZoomLevel, so stop markers
        // show once loaded.
        if (mChosenLocation.getAddress() != null && !(mChosenLocation.getAddress().equals(getString(R.string.address_location_unknown)))) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord()), mZoomLevel + 0.5f));
            // Read in onPostExecute to re-select the previous choice.
            mFindPreviousMarker = true;
        } else {
            if (mLastLocation != null) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getYCoord(), mLastLocation.getXCoord()), mZoomLevel + 0.5f));
            } else {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(57.046707, 9.935932), mZoomLevel + 0.5f));
            }
        }
    }

    /**
     * Predefined method to request permission to access location
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        switch (requestCode) {
            // Code 1 covers both requests, from getLocationPermission and from onMapReady.
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted. Asked in onCreate too, before the map may be
                        // ready.
                        if (mGoogleMap != null) {
                            mGoogleMap.setMyLocationEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Predefined method which receives result from activity called via startActivityForResult()
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_ADDRESS_REQUEST) {
            if (resultCode == ADD_FAVOURITE_RESPONSE_ADDRESS) {
                try {
                    // Fields are copied into the existing mChosenLocation one by one rather than
                    // replacing it. A missing intent, extras or parcelable throws
                    // NullPointerException, which is reported and skipped, leaving whatever was
                    // already copied.
                    LocationNT resultLocation = data.getExtras().getParcelable("RETURN_ADDRESS");
                    mChosenLocation.setStopId(resultLocation.getStopId());
                    mChosenLocation.setAddress(resultLocation.getAddress());
                    mChosenLocation.setName(resultLocation.getName());
                    mChosenLocation.setXCoord(resultLocation.getXCoord());
                    mChosenLocation.setYCoord(resultLocation.getYCoord());
                    mChosenLocation.setTime(resultLocation.getTime());
                    // In edit mode the original type wins over the returned one.
                    if (mOriginalLocation != null) {
                        mChosenLocation.setType(mOriginalLocation.getType());
                    } else {
                        mChosenLocation.setType(resultLocation.getType());
                    }

                    // The current-location entry gets fresh device coordinates, but only if a fix
                    // was read earlier; otherwise a snackbar shows and the returned coordinates
                    // stay.
                    if (mChosenLocation.getName() != null && mChosenLocation.getName().equals(getString(R.string.address_location_current))) {
                        if (mLastLocation != null) {
                            mLastLocation = Common.updateLastLocation(this, this);
                            mChosenLocation.setXCoord(mLastLocation.getXCoord());
                            mChosenLocation.setYCoord(mLastLocation.getYCoord());

                            mAddressButton.setText(mChosenLocation.getName());
                        } else {
                            new NTSnackbar(getString(R.string.location_denied), getResources().getColor(R.color.colorSnackBG),
                                    getResources().getColor(R.color.colorSnackText), Snackbar.LENGTH_LONG,
                                    getResources().getDrawable(R.drawable.ic_snack_error)).BuildSnackbar(findViewById(android.R.id.content)).setDuration(Snackbar.LENGTH_SHORT).show();
                        }
                    }
                } catch (NullPointerException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // A non-empty address replaces the name shown on the button above.
                if (mChosenLocation.getAddress() != null && !mChosenLocation.getAddress().equals("")) {
                    mAddressButton.setText(mChosenLocation.getAddress());
                }

                // Zoom exactly 14 is not above mZoomLevel, so the next onCameraIdle hides the stop
                // markers; the custom marker is not in mMarkerList and stays visible.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord()), mZoomLevel));

                // Only markers already added can match, so a stop outside the regions loaded so
                // far gets a custom marker instead.
                Marker activityMarker = locationToMarker(mChosenLocation);
                if (activityMarker != null) {
                    onMarkerClick(activityMarker);
                } else {
                    if (mAddressMarker != null) {
                        mAddressMarker.remove();
                    }
                    //Add marker at the custom position
                    mAddressMarker = mGoogleMap.addMarker(
                            new MarkerOptions().position(new LatLng(mChosenLocation.getYCoord(), mChosenLocation.getXCoord())).title(mChosenLocation.getAddress())
                    );
                    mLastChosenAddress = mChosenLocation;
                    // No stop marker is selected now, so the previous highlight is cleared.
                    if (mLastMarker != null) {
                        mLastMarker.setIcon(mMarker);
                    }
                }
            }
        }
    }

    /**
     * OnClick Overwrite for markers on the map
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map skips its default info window and camera
        // move.
        if (this.mLastMarker != null)
            this.mLastMarker.setIcon(mMarker);

        LocationNT item = markerToLocation(marker);
        //Marker is not a bus stop, so it is the custom address marker
        if (item == null) {
            mChosenLocation = mLastChosenAddress;
            mAddressButton.setText(mChosenLocation.getAddress());
            return true;
        }

        // Choosing a stop other than the one behind the custom marker removes that marker.
        if (mLastChosenAddress != null && !(item.getStopId().equals(mLastChosenAddress.getStopId()))) {
            if (mAddressMarker != null) {
                mAddressMarker.remove();
            }
        }

        double tempX = item.getXCoord();
        double tempY = item.getYCoord();

        // A copy is made so the swap below leaves the cached stop untouched. A stop stored as X
        // 57.0 and Y 9.9 becomes X 9.9 and Y 57.0, matching LatLng(Y, X) used elsewhere.
        mChosenLocation = new LocationNT(item);

        // Bus stops keep their coordinates swapped
        mChosenLocation.setXCoord(tempY);
        mChosenLocation.setYCoord(tempX);

        marker.setIcon(mMarkerSelected);
        mAddressButton.setText(mChosenLocation.getAddress());
        mLastMarker = marker;
        return true;
    }

    /**
     * Predefined method; adds and shows the bus stop markers within the visible bounds when zoomed in
     */
    @Override
    public void onCameraIdle() {
        // Runs whenever camera movement settles.
        LatLngBounds latLngBounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        // Adds stops newly in view, then re-selects the marker for mChosenLocation, which also
        // rebuilds mChosenLocation from the stop entry.
        if (mGoogleMap.getCameraPosition().zoom > mZoomLevel && mDataLoaded) {
            buildMapMarkersBounds(latLngBounds);
            Marker previousMarker = locationToMarker(mChosenLocation);
            if (previousMarker != null) {
                onMarkerClick(previousMarker);
            }
        }

        // Runs on every idle, so zooming out to 14 or below hides all stop markers.
        mapMarkersVisibilityCheck(latLngBounds);
    }

    /**
     * Next four onMethods are used in conjunction with the map UI element
     */

    @Override
    public void onResume() {
        super.onResume();
        // Each of these four overrides forwards the event to MapView, which does not track the
        // activity lifecycle itself.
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
     * Predefined method to allow back button to always send user back
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * **********************************************************
     * ONCLICK HANDLERS
     * **********************************************************
     */

    private View.OnClickListener acceptButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The name is checked before the address, so an empty name is reported first. Any
                // exception is logged, and the screen stays open.
                if (!mNameField.getText().toString().equals("")) {
                    if (!mAddressButton.getText().equals("")) {
                        mChosenLocation.setName(mNameField.getText().toString());

                        // Result code and extra key differ between new and edited favourites, so
                        // the caller can tell them apart.
                        if (mNewFavourite) {

                            // A new favourite without a type gets FAV.
                            if (mChosenLocation.getType() == null) {
                                mChosenLocation.setType(LocationNT.Type.FAV);
                            }

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("RETURN_NEW_FAVOURITE", mChosenLocation);
                            setResult(Constants.RequestCodes.RESULT_NEW_FAVOURITE, returnIntent);
                            finish();

                        } else {
                            // An edit without a type falls back to the original type.
                            if (mChosenLocation.getType() == null) {
                                mChosenLocation.setType(mOriginalLocation.getType());
                            }

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("RETURN_FAVOURITE", mChosenLocation);
                            setResult(Constants.RequestCodes.RESULT_FAVOURITE, returnIntent);
                            finish();
                        }
                    } else {
                        // Show snackbar: Empty address
                        new NTSnackbar(getString(R.string.destination_error_no_chosen), getResources().getColor(R.color.colorSnackBG),
                                getResources().getColor(R.color.colorSnackText), Snackbar.LENGTH_LONG,
                                getResources().getDrawable(R.drawable.ic_snack_info)).BuildSnackbar(getCurrentFocus()).setDuration(Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    // Show snackbar: Empty field
                    new NTSnackbar(getString(R.string.favourites_error_no_name), getResources().getColor(R.color.colorSnackBG),
                            getResources().getColor(R.color.colorSnackText), Snackbar.LENGTH_LONG,
                            getResources().getDrawable(R.drawable.ic_snack_info)).BuildSnackbar(getCurrentFocus()).setDuration(Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Timber.e( e);
            }
        }
    };


    private View.OnClickListener addressButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag tells AddressActivity it is picking for a favourite; the answer arrives in
            // onActivityResult under ADD_ADDRESS_REQUEST.
            Intent startAddressActivity = new Intent(getApplicationContext(), AddressActivity.class);
            startAddressActivity.putExtra("SEND_FAVOURITE", true);
            startActivityForResult(startAddressActivity, ADD_ADDRESS_REQUEST);
        }
    };

    /**
     * ***********************************************************
     * OTHER HELPER METHODS
     * ***********************************************************
     */

    private void getLocationPermission() {
        // Runtime requests exist only from API 23; below that, permissions are granted at install.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Adds markers for pending options inside the bounds and drops those options from the pending
     * list, so repeated calls over the same region add no duplicates. With 500 pending options and
     * 30 in view, 30 markers are added and 470 remain. Removal waits until after the loop, because
     * removing while iterating would throw ConcurrentModificationException.
     */
    private void buildMapMarkersBounds(LatLngBounds bounds) {
        List<MarkerOptions> addedOptions = new ArrayList<>();
        for (MarkerOptions options : mMarkerOptionsList) {
            if (bounds.contains(options.getPosition())) {
                Marker marker = mGoogleMap.addMarker(options);
                addedOptions.add(options);
                mMarkerList.add(marker);
            }
        }
        // remove all options that got a marker from the option list
        mMarkerOptionsList.removeAll(addedOptions);
    }

    /**
     * At zoom above mZoomLevel only markers inside the bounds are shown; at or below it all are
     * hidden. Only markers already added are touched.
     */
    private void mapMarkersVisibilityCheck(LatLngBounds bounds) {
        if (mGoogleMap.getCameraPosition().zoom > mZoomLevel) {
            for (Marker marker : mMarkerList) {
                if (bounds.contains(marker.getPosition())) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(false);
                }
            }
        } else {
            for (Marker marker : mMarkerList) {
                marker.setVisible(false);
            }
        }
    }

    /**
     * Linear search by title against address, where the first match wins. It sets the type on the
     * cached entry itself: an untyped or STOP entry takes the original's type in edit mode,
     * otherwise FAV. It returns null when no stop matches, as for the custom marker.
     */
    private LocationNT markerToLocation(Marker marker) {
        for (LocationNT item : mBusstopList) {
            if (marker.getTitle().equals(item.getAddress())) {
                if (item.getType() == null || item.getType() == LocationNT.Type.STOP) {
                    if (mOriginalLocation != null && mOriginalLocation.getType() != null) {
                        item.setType(mOriginalLocation.getType());
                    } else {
                        item.setType(LocationNT.Type.FAV);
                    }
                }
                return item;
            }
        }
        return null;
    }

    /**
     * Searches only markers already added, so a stop not yet brought into view yields null.
     * location must not be null.
     */
    private Marker locationToMarker(LocationNT location) {
        for (Marker marker : mMarkerList) {
            if (marker.getTitle().equals(location.getAddress())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Makes the field read-only and restyles it as plain white text on a transparent background.
     */
    private void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setEnabled(false);
        editText.setCursorVisible(false);
        editText.setKeyListener(null);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.WHITE);
        editText.setTextSize(18.0f);
    }
}
