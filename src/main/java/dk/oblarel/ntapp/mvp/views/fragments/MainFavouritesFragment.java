/*
 * Shows the user's saved favourite locations in a list and keeps them in the favourites storage
 * file. In onCreate, loadLocationList reads the stored list, adds Home, Work and Edu entries if
 * they are missing, and saves the result at once. The list rows then act on that same list: an
 * edit tap opens AddFavouriteActivity, a delete tap asks for confirmation, and a row tap fills the
 * shared Trip and switches to the purchase tab. onActivityResult merges an edited or new favourite
 * back into the list, refreshes the adapter and writes the whole list back to storage. Edited
 * Home, Work or Edu entries can also add a launcher shortcut.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.storage.LocationNTList;
import dk.oblarel.ntapp.mvp.views.AddFavouriteActivity;
import dk.oblarel.ntapp.mvp.views.MainActivity;
import dk.oblarel.ntapp.mvp.views.adapters.FavouritesAdapter;
import dk.oblarel.ntapp.mvp.views.listeners.ClickListener;
import dk.oblarel.ntapp.utils.LocationHelper;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;

import java.util.ArrayList;
import java.util.List;

public class MainFavouritesFragment extends Fragment {
    /**
     * Shared trip singleton. A row tap overwrites its departure, travelers, zones, destination and
     * additions before moving to the purchase screen.
     */
    private Trip trip = Trip.getInstance();
    private RecyclerView mRecyclerView;
    private FavouritesAdapter mAdapter;
    private StorageHandler mStorageHandler;
    /**
     * Backing list for the adapter. loadLocationList replaces it in onCreate, which runs before
     * onCreateView builds the adapter over it. Every later change to it is followed by a full save
     * to the favourites file.
     */
    private List<LocationNT> mLocationList = new ArrayList<>();
    /**
     * Index of the row last sent to AddFavouriteActivity for editing. onActivityResult reads it to
     * find the entry the returned data belongs to. Kept in the saved state, so it outlives a
     * recreation while the edit screen is open.
     */
    private int mEditedPosition = 0;
    private ImageView mAddFavourite;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The storage handler must be set before loadLocationList, which reads and writes through
        // it.
        mStorageHandler = StorageHandler.getInstance(getContext());
        if (savedInstanceState != null) {
            mEditedPosition = savedInstanceState.getInt("EDITED_POSITION");
        }

        // The list is loaded on each creation of the fragment. This also runs after a recreation,
        // so the Home, Work and Edu defaults are checked again each time.
        loadLocationList();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or mEditedPosition falls back to 0 after a
        // recreation.
        outState.putInt("EDITED_POSITION", mEditedPosition);
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_main_favourites, container, false);

        // The add button lives in the host activity's layout, not in this fragment's view, so it
        // is looked up through getActivity().
        mAddFavourite = getActivity().findViewById(R.id.addFavourite);
        mAddFavourite.setOnClickListener(addFavourite);

        mRecyclerView = view.findViewById(R.id.recyclerFavourites);
        mAdapter = new FavouritesAdapter(mLocationList, getContext(), new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Make sure the user clicks the correct view, on this list-item
                if (view == view.findViewById(R.id.itemEdit) ||
                        view == view.findViewById(R.id.itemSettingEditCustom)) {
                    Intent intent = new Intent(getContext(), AddFavouriteActivity.class);
                    // The selected entry travels to the edit screen as an extra. mEditedPosition
                    // records which row the result must later be written into.
                    intent.putExtra("EDIT_FAVOURITE", mLocationList.get(position));
                    mEditedPosition = position;
                    startActivityForResult(intent, Constants.RequestCodes.REQUEST_FAVOURITE);
                } else if (view == view.findViewById(R.id.itemSettingRemoveCustom)) {
                    buildDeleteFavouriteDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured when the row was tapped, not one looked
                            // up again when the dialog is confirmed.
                            mLocationList.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            // Rows after the removed one shift up by one. Rebinding them from
                            // position onward gives their click listeners the new positions.
                            mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
                            // The file is rewritten from the whole list, so the removal persists.
                            LocationNTList locationList = new LocationNTList();
                            locationList.setLocationNTList(mLocationList);
                            mStorageHandler.saveFile(LocationNTList.class,
                                    locationList, "CACHE_DIRECTORY", "FILE_FAVOURITES");
                        }
                    }).show();
                } else if (view == view.findViewById(R.id.itemLayoutRow)) {
                    // Make sure the address is not unknown
                    if ((mLocationList.get(position) == null ||
                            mLocationList.get(position).getAddress() == null) ||
                            mLocationList.get(position).getAddress()
                                    .equals(getString(R.string.address_location_unknown))) {
                        // Placeholder Home, Work and Edu entries carry the unknown-address string,
                        // so tapping them only shows this snackbar.
                        NTSnackbarHelper.show(getContext(),
                                getString(R.string.favourites_not_assigned),
                                getView(), false);
                        return;
                    }

                    // Try to get the current location
                    // Set the location as departure
                    LocationNT currentLocation = LocationHelper.tryGetCurrentLocationNT(getContext(),
                            getActivity(), getView());
                    // With no current location available, the tap does nothing further and the
                    // Trip is left unchanged.
                    if (currentLocation == null) return;

                    currentLocation.setName(getString(R.string.address_location_current));

                    trip.setDeparture(currentLocation);
                    // Make sure there is only one traveler
                    Travelers travelers = new Travelers();
                    Traveler traveler = new Traveler();
                    traveler.setType(TicketType.ADULT);
                    traveler.setAmount(1);
                    travelers.addTraveler(traveler);
                    trip.setTravelers(travelers);
                    // Set the zone to 0
                    trip.setZones(0);
                    // Set the destination
                    trip.setDestination(mLocationList.get(position));
                    // Clear any old additions
                    trip.setAdditions(new Additions());
                    // Send the user to the purchase view
                    ((MainActivity) getActivity()).mNavigation
                            .setSelectedItemId(R.id.navigation_purchase);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // Forces the list to draw the entries loaded in onCreate.
        mAdapter.notifyDataSetChanged();

        return view;
    }

    /**
     * Opens the add screen with no extra. The result comes back under REQUEST_NEW_FAVOURITE rather
     * than REQUEST_FAVOURITE.
     */
    private View.OnClickListener addFavourite = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), AddFavouriteActivity.class);
            startActivityForResult(intent, Constants.RequestCodes.REQUEST_NEW_FAVOURITE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the matching request and result code pairs are handled. Any other result, such as a
        // cancelled edit, leaves the list and file untouched.
        if (requestCode == Constants.RequestCodes.REQUEST_FAVOURITE && resultCode == Constants.RequestCodes.RESULT_FAVOURITE) {
            LocationNT returnedLocation = data.getExtras()
                    .getParcelable("RETURN_FAVOURITE");

            // Update the location that has been edited
            LocationNT editLocation = mLocationList.get(mEditedPosition);
            editLocation.setName(returnedLocation.getName());
            editLocation.setAddress(returnedLocation.getAddress());
            // Make sure that favourite locations, that is not found,
            // does not override the existing stopId
            if (returnedLocation.getStopId() != null) {
                editLocation.setStopId(returnedLocation.getStopId());
            }
            editLocation.setXCoord(returnedLocation.getXCoord());
            editLocation.setYCoord(returnedLocation.getYCoord());

            mAdapter.notifyItemChanged(mEditedPosition);
            mAdapter.notifyDataSetChanged();

            // Assign the new edited ones
            if (returnedLocation.getType() == LocationNT.Type.HOME
                    || returnedLocation.getType() == LocationNT.Type.WORK
                    || returnedLocation.getType() == LocationNT.Type.EDU) {
                addLocationToShortcuts(mLocationList.get(mEditedPosition));
            } else {
                editLocation.setType(LocationNT.Type.FAV);
            }

            // Save the changes
            LocationNTList locationList = new LocationNTList();
            locationList.setLocationNTList(mLocationList);
            mStorageHandler.saveFile(LocationNTList.class, locationList,
                    "CACHE_DIRECTORY", "FILE_FAVOURITES");
        } else if (requestCode == Constants.RequestCodes.REQUEST_NEW_FAVOURITE && resultCode == Constants.RequestCodes.RESULT_NEW_FAVOURITE) { // New favourite
            LocationNT newLocation = data.getExtras()
                    .getParcelable("RETURN_NEW_FAVOURITE");
            newLocation.setType(LocationNT.Type.FAV);

            mLocationList.add(newLocation);
            mAdapter.notifyItemInserted(mLocationList.size() - 1);
            mAdapter.notifyDataSetChanged();

            // Save the changes
            LocationNTList locationList = new LocationNTList();
            locationList.setLocationNTList(mLocationList);
            mStorageHandler.saveFile(LocationNTList.class, locationList,
                    "CACHE_DIRECTORY", "FILE_FAVOURITES");

        }
    }

    /**
     * Loads the user's locations,
     * and sets the list to have; home, work, and edu location available
     */
    private void loadLocationList() {
        // A null result means there is no stored list, and the defaults below are built from
        // scratch.
        LocationNTList locationList = mStorageHandler.readFile(LocationNTList.class,
                "CACHE_DIRECTORY", "FILE_FAVOURITES");

        // Make sure there are defined home, work and edu favourites
        LocationNT home = new LocationNT();
        LocationNT work = new LocationNT();
        LocationNT edu = new LocationNT();

        boolean hasHome = false;
        boolean hasWork = false;
        boolean hasEdu = false;

        List<LocationNT> defaultList = new ArrayList<>();

        if (locationList != null) {
            defaultList.addAll(locationList.getLocationNTList());

            // If several entries share a type, the last one wins. Earlier ones stay in the list
            // untouched.
            for (LocationNT location : defaultList) {
                if (location.getType() == LocationNT.Type.HOME) {
                    home = location;
                    hasHome = true;
                } else if (location.getType() == LocationNT.Type.WORK) {
                    work = location;
                    hasWork = true;
                } else if (location.getType() == LocationNT.Type.EDU) {
                    edu = location;
                    hasEdu = true;
                }
            }
        }

        // Update the name of these favourites
        home.setName(getString(R.string.address_location_home));
        // A missing Home entry is appended as a placeholder with an empty stop id, the
        // unknown-address text and zero coordinates. For example, with an empty store the list
        // ends up as Home, Work and Edu in that order.
        if (!hasHome) {
            home.setStopId("");
            home.setType(LocationNT.Type.HOME);
            home.setAddress(getString(R.string.address_location_unknown));
            home.setXCoord(0.0d);
            home.setYCoord(0.0d);
            defaultList.add(home);
        }

        work.setName(getString(R.string.address_location_work));
        if (!hasWork) {
            work.setStopId("");
            work.setType(LocationNT.Type.WORK);
            work.setAddress(getString(R.string.address_location_unknown));
            work.setXCoord(0.0d);
            work.setYCoord(0.0d);
            defaultList.add(work);
        }

        edu.setName(getString(R.string.address_location_edu));
        if (!hasEdu) {
            edu.setStopId("");
            edu.setType(LocationNT.Type.EDU);
            edu.setAddress(getString(R.string.address_location_unknown));
            edu.setXCoord(0.0d);
            edu.setYCoord(0.0d);
            defaultList.add(edu);
        }

        LocationNTList newLocationList = new LocationNTList();
        newLocationList.setLocationNTList(defaultList);
        // The list is saved right away, so added placeholders and renamed defaults reach the file
        // even if the user changes nothing.
        mStorageHandler.saveFile(LocationNTList.class, newLocationList,
                "CACHE_DIRECTORY", "FILE_FAVOURITES");
        mLocationList = newLocationList.getLocationNTList();
    }

    /**
     * Returns the dialog without showing it; the caller calls show(). Only the positive button
     * runs the given action. The negative button and a cancel simply close the dialog.
     */
    private AlertDialog buildDeleteFavouriteDialog(DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.favourites_delete_item))
                .setMessage(getString(R.string.favourites_delete_item_desc))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.favourites_delete_item_yes), onClick)
                .setNegativeButton(getString(R.string.favourites_delete_item_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Shortcuts need API 25 (N_MR1) or newer; on older versions this does nothing.
     */
    private void addLocationToShortcuts(LocationNT location) {
        // Check what API level is used
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager = getContext()
                    .getSystemService(ShortcutManager.class);
            final List<ShortcutInfo> list = shortcutManager.getDynamicShortcuts();

            // The shortcut is only added from inside this loop. If there are no dynamic shortcuts,
            // nothing is added. Shortcuts whose id already matches the location's type are
            // skipped.
            for (ShortcutInfo shortcut : list) {
                // Skip shortcuts that already match the location's type
                if (shortcut.getId().equals(
                        getString(R.string.shortcut_fav_home_id))
                        && location.getType() == LocationNT.Type.HOME) {
                    continue;
                } else if (shortcut.getId().equals(
                        getString(R.string.shortcut_fav_work_id))
                        && location.getType() == LocationNT.Type.WORK) {
                    continue;
                } else if (shortcut.getId().equals(
                        getString(R.string.shortcut_fav_edu_id))
                        && location.getType() == LocationNT.Type.EDU) {
                    continue;
                }

                List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

                // Build the shortcut
                Intent intent = new Intent(getContext(), MainActivity.class);
                // The action and the type-specific extra set below are what MainActivity receives
                // when the shortcut is launched.
                intent.setAction("android.intent.action.CREATE_SHORTCUT");

                String shortLabel = "";
                String longLabel = "";
                String id = "";
                int drawable = 0;

                // Exactly one branch matches for Home, Work or Edu. Any other type would leave the
                // id empty and the drawable 0.
                if (location.getType() == LocationNT.Type.HOME) {
                    intent.putExtra("SHORTCUT_HOME", "SHORTCUT_HOME");

                    shortLabel = getString(R.string.shortcut_fav_home_short);
                    longLabel = getString(R.string.shortcut_fav_home_long);
                    id = getString(R.string.shortcut_fav_home_id);

                    drawable = R.drawable.ic_type_home_blue;
                } else if (location.getType() == LocationNT.Type.WORK) {
                    intent.putExtra("SHORTCUT_WORK", "SHORTCUT_WORK");

                    shortLabel = getString(R.string.shortcut_fav_work_short);
                    longLabel = getString(R.string.shortcut_fav_work_long);
                    id = getString(R.string.shortcut_fav_work_id);

                    drawable = R.drawable.ic_type_work_blue;
                } else if (location.getType() == LocationNT.Type.EDU) {
                    intent.putExtra("SHORTCUT_EDU", "SHORTCUT_EDU");

                    shortLabel = getString(R.string.shortcut_fav_edu_short);
                    longLabel = getString(R.string.shortcut_fav_edu_long);
                    id = getString(R.string.shortcut_fav_edu_id);

                    drawable = R.drawable.ic_type_education_blue;
                }


                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(getContext(), id)
                        .setRank(0)
                        .setShortLabel(shortLabel)
                        .setLongLabel(longLabel)
                        .setIcon(
                                Icon.createWithResource(getContext(),
                                        drawable))
                        .setIntent(intent)
                        .build();

                shortcutInfoList.add(shortcutInfo);

                // Adds one shortcut and returns, so at most one shortcut is added per call.
                shortcutManager.addDynamicShortcuts(shortcutInfoList);
                return;
            }
        }
    }

}
