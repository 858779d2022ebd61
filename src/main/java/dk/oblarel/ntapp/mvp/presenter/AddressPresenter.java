/*
 * Turns free-text location search into LocationNT entries for the address view. loadLocations asks
 * the service handler for matches, then copies at most five stop results and then at most five
 * coordinate results into one list, stops first, dividing every raw coordinate by one million. A
 * successful response always reaches showLocations, even with an empty list; an unsuccessful one
 * calls errorLocations only for queries longer than two characters, while a transport failure
 * always does.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.restapi.CoordLocation;
import dk.oblarel.ntapp.models.restapi.LocationList;
import dk.oblarel.ntapp.models.restapi.StopLocation;
import dk.oblarel.ntapp.mvp.contracts.AddressContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AddressPresenter extends BasePresenter implements AddressContract.Presenter{

    private AddressContract.View mView;
    /**
     * Caps each of the two result kinds separately, so up to twice this many entries can reach the
     * view.
     */
    private int numberOfLocations = 5;

    public AddressPresenter(AddressContract.View view, Context context) {
        Timber.d(getClass() + "onCreate");
        this.mView = view;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    @Override
    public void loadLocations(final String text) {

        mServiceHandler.getInternalNT(text, "json", "TP;NT", new Callback<LocationList>() {
            @Override
            public void onResponse(Call<LocationList> call, Response<LocationList> response) {

                if (response.isSuccessful()) {

                    LocationList locationList = response.body();
                    List<LocationNT> locationNTList = new ArrayList<>();

                    // A null body skips both loops and still falls through to showLocations with
                    // the empty list.
                    if (locationList != null) {

                        if (locationList.getLocationList().getStopLocations() != null) {

                            // The counter rises after each add, so the break fires once five
                            // entries are in; with fewer results the loop just runs out.
                            int i = 0;
                            for (StopLocation sl : locationList.getLocationList().getStopLocations()) {
                                LocationNT tempLoc = new LocationNT();
                                tempLoc.setStopId(sl.getStopId());
                                tempLoc.setAddress(sl.getName());
                                // The raw value is a string scaled by one million, so "12568337"
                                // becomes 12.568337; a non-numeric string makes Double.parseDouble
                                // throw NumberFormatException.
                                tempLoc.setXCoord(Double.parseDouble(sl.getX()) / 1000000.0d);
                                tempLoc.setYCoord(Double.parseDouble(sl.getY()) / 1000000.0d);
                                tempLoc.setType(LocationNT.Type.STOP);
                                locationNTList.add(tempLoc);

                                i++;
                                if (i == numberOfLocations)
                                    break;

                            }

                        }

                        // Coordinate results carry no stop id, take their type from the response,
                        // and use a fresh counter independent of how many stops were added.
                        if (locationList.getLocationList().getCoordLocations() != null) {

                            int i = 0;
                            for (CoordLocation cl : locationList.getLocationList().getCoordLocations()) {
                                LocationNT tempLoc = new LocationNT();
                                tempLoc.setAddress(cl.getName());
                                tempLoc.setXCoord(Double.parseDouble(cl.getXCoord()) / 1000000.0d);
                                tempLoc.setYCoord(Double.parseDouble(cl.getYCoord()) / 1000000.0d);
                                tempLoc.setType(cl.getType());
                                locationNTList.add(tempLoc);

                                i++;
                                if (i == numberOfLocations)
                                    break;

                            }

                        }

                    }

                    mView.showLocations(locationNTList);

                } else {

                    // Queries of two characters or fewer leave the view untouched on an
                    // unsuccessful response: "ab" reports nothing, while "abc" calls
                    // errorLocations.
                    if(text.length() > 2)
                        mView.errorLocations();

                }

            }

            @Override
            public void onFailure(Call<LocationList> call, Throwable t) {
                // Transport or conversion failures report an error whatever the query length, and
                // the call is cancelled afterwards.
                mView.errorLocations();
                call.cancel();
            }
        });

    }

}
