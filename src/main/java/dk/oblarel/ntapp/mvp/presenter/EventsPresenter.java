/*
 * Fetches the event list for the client GUID held in shared preferences and shifts each event's
 * timestamp strings before handing the list to the view. getEvents builds a TicketRequest, calls
 * the service handler and, for a non-null body, rewrites five date fields of every event in place.
 * A null body or a transport failure passes null to returnEvents, so the view must handle null as
 * well as an empty list.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.models.restapi.TicketRequest;
import dk.oblarel.ntapp.mvp.contracts.EventsContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class EventsPresenter extends BasePresenter implements EventsContract.Presenter{

    private EventsContract.View mView;
    private SharedPreferencesHandler mSharedPrefs;
    private Context mContext;

    public EventsPresenter(Context context, EventsContract.View view) {
        mContext = context;
        Timber.d(getClass() + "onCreate");
        this.mView = view;
        mServiceHandler = ServiceHandler.getInstance(mContext);
        mSharedPrefs = new SharedPreferencesHandler(mContext);
    }

    @Override
    public void getEvents() {

        // The GUID is read again on every call, so a changed preference applies to the next
        // request.
        TicketRequest ticketRequest = new TicketRequest(mSharedPrefs.getClientGuid());

        mServiceHandler.getEvents(ticketRequest, new Callback<List<Event>>() {
            @Override
            public void onResponse(Call<List<Event>> call, Response<List<Event>> response) {

                // Only the body is checked; Retrofit gives a null body for unsuccessful responses,
                // which ends in returnEvents(null).
                if (response.body() != null) {

                    // The quoted 'Z' is matched as plain text, not as a zone, so with the
                    // Copenhagen zone set each string is read as Copenhagen wall time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    TimeZone tz = TimeZone.getTimeZone("Europe/Copenhagen");
                    sdf.setTimeZone(tz);

                    List<Event> eventList = response.body();

                    for (Event event : eventList) {

                        // One try covers all five fields, so a ParseException on any field stops
                        // the rest for that event, leaving earlier fields converted and later ones
                        // unchanged; the loop then moves on to the next event.
                        try {

                            // Empty strings are skipped along with null, since parse would throw
                            // on them.
                            if (event.getPredetermineddatetime() != null
                                    && !event.getPredetermineddatetime().equals("")) {

                                Date gmtDate = sdf.parse(event.getPredetermineddatetime());
                                // Adding the zone offset and reformatting moves the text forward
                                // by that offset: T10:00:00Z becomes T11:00:00Z when Copenhagen is
                                // one hour ahead of UTC and T12:00:00Z when it is two hours ahead,
                                // and T23:30:00Z at one hour ahead rolls into the next day.
                                gmtDate.setTime(gmtDate.getTime() + tz.getOffset(gmtDate.getTime()));
                                event.setPredetermineddatetime(sdf.format(gmtDate));

                            }

                            if (event.getUsagestarttime() != null
                                    && !event.getUsagestarttime().equals("")) {

                                Date gmtDate = sdf.parse(event.getUsagestarttime());
                                gmtDate.setTime(gmtDate.getTime() + tz.getOffset(gmtDate.getTime()));
                                event.setUsagestarttime(sdf.format(gmtDate));

                            }

                            if (event.getUsageendtime() != null
                                    && !event.getUsageendtime().equals("")) {

                                Date gmtDate = sdf.parse(event.getUsageendtime());
                                gmtDate.setTime(gmtDate.getTime() + tz.getOffset(gmtDate.getTime()));
                                event.setUsageendtime(sdf.format(gmtDate));

                            }

                            if (event.getPurchasestarttime() != null
                                    && !event.getPurchasestarttime().equals("")) {

                                Date gmtDate = sdf.parse(event.getPurchasestarttime());
                                gmtDate.setTime(gmtDate.getTime() + tz.getOffset(gmtDate.getTime()));
                                event.setPurchasestarttime(sdf.format(gmtDate));

                            }

                            if (event.getPurchaseendtime() != null
                                    && !event.getPurchaseendtime().equals("")) {

                                Date gmtDate = sdf.parse(event.getPurchaseendtime());
                                gmtDate.setTime(gmtDate.getTime() + tz.getOffset(gmtDate.getTime()));
                                event.setPurchaseendtime(sdf.format(gmtDate));

                            }

                        } catch (ParseException e) {
                            Timber.e(e.getMessage());
                        }

                    }

                    // The events were changed in place, so the view receives the same list object
                    // that came in the response.
                    mView.returnEvents(eventList);

                } else {

                    mView.returnEvents(null);

                }

            }

            @Override
            public void onFailure(Call<List<Event>> call, Throwable t) {
                // A transport failure gives the same null result as a missing body, so the view
                // cannot tell the two apart.
                mView.returnEvents(null);
                Timber.e(t);
            }
        });

    }
}
