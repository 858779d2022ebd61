/*
 * Lets the user search for a location or pick one from saved lists, and returns the chosen
 * LocationNT as RETURN_ADDRESS. While the search text is shorter than 2 characters, the list shows
 * the "top" entries in this order: stored current locations, then favourites (skipped when
 * SEND_FAVOURITE is true), then recents tagged REC. Longer text makes the presenter load matches,
 * which replace the list through showLocations. Tapping an entry fills in live coordinates if it
 * is the current-location entry. Otherwise, outside favourite mode and when the address is not
 * already a favourite, it moves the entry to the front of a recents list of at most 5 and saves
 * that list to storage.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.contracts.AddressContract;
import dk.oblarel.ntapp.mvp.presenter.AddressPresenter;
import dk.oblarel.ntapp.mvp.views.adapters.AddressAdapter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.mvp.views.listeners.ClickListener;
import dk.oblarel.ntapp.mvp.views.listeners.RecyclerTouchListener;
import dk.oblarel.ntapp.utils.LocationHelper;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * AddressActivity
 * <p>
 * The activity a user can change address
 */
public class AddressActivity extends BaseActivity implements AddressContract.View {

    private AddressAdapter mAdapter;
    private AddressContract.Presenter mPresenter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter. It is changed only in place (clear, addAll) and is never
     * reassigned, so every change must be followed by notifyDataSetChanged.
     */
    private List<LocationNT> mStopLocationList = new ArrayList<>();
    private List<LocationNT> mLocationListTop = new ArrayList<>();
    private List<LocationNT> mRecentList = new ArrayList<>();
    private List<LocationNT> mFavouriteList = new ArrayList<>();
    private EditText mSearchField;
    private StorageHandler mStorageHandler;
    private View mView;
    /**
     * Unboxed inside the tap handler; it is set in onCreate, before the list can be tapped.
     */
    private Boolean mFavourite;

    private Context mContext;

    /**
     * Turns a tap on a row into the activity's result. If the position falls outside the list, the
     * activity still finishes, but the returned intent carries no RETURN_ADDRESS.
     */
    private RecyclerTouchListener touchListener = new RecyclerTouchListener(mContext, mRecyclerView, new ClickListener() {
        @Override
        public void onClick(View view, int position) {
            Intent intent = new Intent();
            if (!mStopLocationList.isEmpty() &&
                    position >= 0 &&
                    mStopLocationList.size() > position) {
                LocationNT locationNT = mStopLocationList.get(position);
                // Entries that have no type are treated as stops before they are returned.
                if (locationNT.getType() == null)
                    locationNT.setType(LocationNT.Type.STOP);

                if (!isCurrentLocation(locationNT)) {

                    boolean containsAddressInFavourites = false;

                    // Matches on the address string only; an entry with a null address never
                    // counts as a favourite.
                    for (LocationNT favourite : mFavouriteList) {
                        if (locationNT.getAddress() != null &&
                                locationNT.getAddress().equals(favourite.getAddress())) {
                            containsAddressInFavourites = true;
                        }
                    }

                    //checking if using favourites. If not it adds the destination to most recently used.
                    if (!mFavourite && !containsAddressInFavourites) {
                        // list containing the last X number of locations used
                        boolean update = false;
                        // After the loop, count is the index of the matching recent. It is only
                        // used when update is true.
                        int count = 0;

                        for (LocationNT recent : mRecentList) {
                            if (recent.getAddress() != null && recent.getAddress().equals(locationNT.getAddress())) {
                                update = true;
                                break;
                            }
                            count++;
                        }

                        if (update) {
                            // Moves the existing entry to the front; for example, tapping B with
                            // recents [A, B, C] gives [B, A, C], holding the tapped object in
                            // place of the stored one.
                            mRecentList.remove(count);
                            mRecentList.add(0, locationNT); // prepend (new element goes first)
                        } else {
                            mRecentList.add(0, locationNT);
                            // Keeps at most 5 recents: adding a new entry to a full list briefly
                            // makes 6, and the oldest entry at the end is dropped.
                            if (mRecentList.size() > 5) {
                                mRecentList.remove(mRecentList.size() - 1);
                            }
                        }
                        LocationNTList locationNTList = new LocationNTList();
                        locationNTList.setLocationNTList(mRecentList);

                        // Saves the whole recents list after every change, so the next visit reads
                        // the updated order in onCreate.
                        mStorageHandler.saveFile(LocationNTList.class, locationNTList, "CACHE_DIRECTORY", "FILE_RECENT");
                    }
                } else {
                    // Resolves the real position at tap time. If no current location is available,
                    // the entry is returned without those fields being copied.
                    LocationNT current = LocationHelper.tryGetCurrentLocationNT(getApplicationContext(), AddressActivity.this, mView);
                    if (current != null) {
                        locationNT.setAddress(current.getAddress());
                        locationNT.setTime(current.getTime());
                        locationNT.setXCoord(current.getXCoord());
                        locationNT.setYCoord(current.getYCoord());
                    }
                }
                intent.putExtra("RETURN_ADDRESS", locationNT);
            }
            setResult(Constants.RequestCodes.RESULT_ADDRESS, intent);
            finish();
        }

        @Override
        public void onLongClick(View view, int position) {

        }
    });

    private TextWatcher searchFieldInput = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Searches start at 2 characters. Shorter text clears the list first and then re-adds
            // the top entries, because insertTopElements only appends and would otherwise
            // duplicate them.
            if (text.length() >= 2) {
                mPresenter.loadLocations(text.toString());
            } else {
                mStopLocationList.clear();
                insertTopElements();
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private TextView.OnEditorActionListener searchFieldEnter = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The Done key hides the soft keyboard and returns true to consume the action; other
            // actions are left to the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (mView != null) {
                    mSearchField.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        // The root content view, used as the window token source when hiding the keyboard and as
        // the anchor for snackbars.
        mView = findViewById(android.R.id.content);
        mPresenter = new AddressPresenter(this, this);
        mContext = this;

        // if true, favourites are not listed and the chosen location is not saved to recents
        mFavourite = getIntent().getBooleanExtra("SEND_FAVOURITE", false);

        ToolbarHelper.bindToolbarWithUpButton(this);

        mStorageHandler = StorageHandler.getInstance(mContext);
        // Current locations are read first so they head the top list, ahead of the favourites and
        // recents appended below.
        LocationNTList currentLocations = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_CURRENT_ADDRESS");
        // Without a stored current-location file or list, the top list starts empty.
        if (currentLocations != null && currentLocations.getLocationNTList() != null)
            mLocationListTop = currentLocations.getLocationNTList();

        // if displaying the most recently used locations.
        if (!mFavourite) {
            // list containing the favourites
            LocationNTList favourites = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_FAVOURITES");
            if (favourites != null) {
                if (favourites.getLocationNTList() != null) {
                    mFavouriteList = favourites.getLocationNTList();
                    // add all the favourites at the end of the top list
                    for (final LocationNT locationNT : favourites.getLocationNTList()) {
                        // Favourites with a null address or the "unknown location" placeholder are
                        // hidden from the list, but they stay in mFavouriteList and still count
                        // when a tap checks for favourites.
                        if (locationNT.getAddress() != null && !locationNT.getAddress().equals(getString(R.string.address_location_unknown))) {
                            mLocationListTop.add(locationNT);
                        }
                    }
                }
            }
        }

        // list containing the last X number of locations used
        LocationNTList recents = mStorageHandler.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_RECENT");

        if (recents != null) {
            if (recents.getLocationNTList() != null) {
                // mRecentList holds the same objects that are added to the top list, so tagging
                // them REC below also means those entries carry REC when the recents are saved
                // again.
                mRecentList = recents.getLocationNTList();

                // add all the recently used locations at the end of the top list
                for (LocationNT locationNT : recents.getLocationNTList()) {
                    locationNT.setType(LocationNT.Type.REC);
                    mLocationListTop.add(locationNT);
                }
            }
        }

        mSearchField = findViewById(R.id.editSearch);
        mSearchField.setOnEditorActionListener(searchFieldEnter);
        mSearchField.addTextChangedListener(searchFieldInput);

        mRecyclerView = findViewById(R.id.recyclerAddress);
        // The adapter is given mStopLocationList, which is why this activity edits that list in
        // place rather than replacing it.
        mAdapter = new AddressAdapter(mStopLocationList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(touchListener);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);

        // Fills the initial screen with the top entries before any search text has been typed.
        insertTopElements();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLocations(List<LocationNT> locationList) {
        // Search results fully replace what is shown; the top entries are not merged in.
        mStopLocationList.clear();
        mStopLocationList.addAll(locationList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void errorLocations() {
        // A failed search leaves the current list unchanged and only shows a network error
        // snackbar.
        NTSnackbarHelper.show(this, getString(R.string.error_message_network), mView, false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Only appends, so every caller must clear mStopLocationList first to avoid duplicates.
     */
    private void insertTopElements() {
        // append the current, favourite and recent locations to the displayed list
        mStopLocationList.addAll(mLocationListTop);
    }

    /**
     * The current-location entry is recognised by its name containing the localized "current
     * location" text; an entry with a null name never matches.
     */
    private boolean isCurrentLocation(LocationNT locationNT) {
        if (locationNT.getName() != null) {
            return locationNT.getName().contains(getString(R.string.address_location_current));
        }
        return false;
    }
}
