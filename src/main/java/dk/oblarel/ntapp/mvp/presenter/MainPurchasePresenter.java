/*
 * Backs the purchase screen with two server lookups. getPrice posts an order ticket and keeps only
 * the newest request alive by cancelling the previous one held in mCall. It then stores a client
 * guid from the reply when none is saved, logs h-33 messages to Crashlytics and hands the price to
 * the view. getLocation resolves a query to one LocationNT, preferring a stop over a coordinate
 * match, and echoes isDeparture back so the view knows which end of the trip it fills.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.restapi.CoordLocation;
import dk.oblarel.ntapp.models.restapi.LocationList;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.models.restapi.StopLocation;
import dk.oblarel.ntapp.mvp.contracts.MainPurchaseContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MainPurchasePresenter extends BasePresenter implements MainPurchaseContract.Presenter {
    private MainPurchaseContract.View mView;
    private Context mContext;
    /**
     * The most recent price request; it is only read to cancel it when getPrice is called again.
     */
    private Call mCall;

    public MainPurchasePresenter(MainPurchaseContract.View view, Context context) {
        Timber.d(getClass() + "onCreate");
        mView = view;
        mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    @Override
    public void getPrice(final OrderTicket orderTicket) {
        // Retrofit reports a cancelled request through onFailure, which here only logs, so a
        // superseded price never reaches the view.
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = mServiceHandler.postGetPrice(orderTicket, new Callback<OrderPrice>() {
            @Override
            public void onResponse(Call<OrderPrice> call, Response<OrderPrice> response) {
                SharedPreferencesHandler sharedPrefs = new SharedPreferencesHandler(mContext);

                // A null body, for example from an error status, produces no view call at all.
                if (response.body() != null) {

                    // Write client guid if valid and not set
                    if (!response.body().getClientGuid().equals("00000000-0000-0000-0000-000000000000")) {
                        // The guid is saved only when the reply's value differs from the constant
                        // checked above and the stored value equals the empty string, so a guid
                        // already stored is not replaced here.
                        if (sharedPrefs.getClientGuid().equals("")) {
                            sharedPrefs.setClientGuid(response.body().getClientGuid());
                        }
                    }

                    // Logging happens before the view is told, and only for responses that have a
                    // body.
                    handleSpecialCaseH33(response, orderTicket);

                    // Report to View
                    mView.returnPrice(response.body());

                }
            }

            @Override
            public void onFailure(Call<OrderPrice> call, Throwable t) {
                Timber.e(t);
            }
        });
    }

    /**
     * Logs the sent OrderTicket and the returned OrderPrice as JSON to Crashlytics
     * when the response contains an 'h-33' error message.
     *
     * @param response HTTP response with 'OrderPrice' body object containing possible error messages
     * @param orderTicket The object sent in the price request
     **/
    private void handleSpecialCaseH33(Response<OrderPrice> response, final OrderTicket orderTicket) {
        // Messages are maps; each one whose "message" value contains the text h-33 triggers its
        // own log line, so two matching messages log the payload twice.
        if (response.body().getMessages() != null && response.body().getMessages().size() > 0) {
            for(HashMap<String, String> message : response.body().getMessages()) {
                if(message.get("message").contains("h-33")) {
                    // Both objects are serialised with Gson so the exact request and reply appear
                    // together in one Crashlytics log line.
                    String orderTicketJson = new Gson().toJson(orderTicket);
                    String orderPriceJson = new Gson().toJson(response.body());

                    FirebaseCrashlytics.getInstance().log("h-33 error. OrderTicket: " + orderTicketJson + " --- OrderPrice: " + orderPriceJson);
                }
            }
        }
    }

    @Override
    public void getLocation(String queryString, final Boolean isDeparture) {
        // The query is sent with the fixed arguments json and TP;NT; only the first stop or
        // coordinate match is used.
        mServiceHandler.getInternalNT(queryString, "json", "TP;NT", new Callback<LocationList>() {
            @Override
            public void onResponse(Call<LocationList> call, Response<LocationList> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getLocationList() != null) {
                    if (response.body().getLocationList().getStopLocations() != null) {
                        // Stop locations win over coordinate locations whenever the stop list is
                        // present.
                        StopLocation stopLocation = response.body().getLocationList().getStopLocations().get(0);
                        LocationNT location = new LocationNT();
                        location.setStopId(stopLocation.getStopId());
                        location.setAddress(stopLocation.getName());
                        // Coordinates arrive as numeric strings; dividing by 1E6 turns "12568000"
                        // into 12.568.
                        location.setXCoord(Double.parseDouble(stopLocation.getX()) / 1E6);
                        location.setYCoord(Double.parseDouble(stopLocation.getY()) / 1E6);
                        // Only stop results carry a stop id; coordinate results below are typed
                        // ADR and leave it unset.
                        location.setType(LocationNT.Type.STOP);
                        mView.returnLocation(location, isDeparture);
                    } else if (response.body().getLocationList().getCoordLocations() != null) {
                        CoordLocation coordLocation = response.body().getLocationList().getCoordLocations().get(0);
                        LocationNT location = new LocationNT();
                        location.setAddress(coordLocation.getName());
                        location.setXCoord(Double.parseDouble(coordLocation.getXCoord()) / 1E6);
                        location.setYCoord(Double.parseDouble(coordLocation.getYCoord()) / 1E6);
                        location.setType(LocationNT.Type.ADR);
                        mView.returnLocation(location, isDeparture);
                    } else {
                        mView.returnLocation(null, isDeparture);
                    }
                } else {
                    // An unsuccessful response, no body or no list, a list without matches and a
                    // network failure all report null to the view.
                    mView.returnLocation(null, isDeparture);
                }
            }

            @Override
            public void onFailure(Call<LocationList> call, Throwable t) {
                mView.returnLocation(null, isDeparture);
            }
        });
    }
}
