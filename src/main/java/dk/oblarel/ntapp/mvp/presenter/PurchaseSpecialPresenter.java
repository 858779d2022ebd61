/*
 * Serves the special purchase screen. getEvent fetches one event by id for the stored client guid
 * and shifts its five time fields before showing it. getPrice quotes an order and cancels any
 * earlier quote still in flight. confirmMobilePay waits for a MobilePay order's final status. The
 * event and price paths pass null to the view when a body is missing or a request fails, except
 * for a price request cancelled by a newer one.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.models.restapi.TicketRequestEvent;
import dk.oblarel.ntapp.mvp.contracts.PurchaseSpecialContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;
import dk.oblarel.ntapp.utils.MobilePayHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class PurchaseSpecialPresenter extends BasePresenter implements PurchaseSpecialContract.Presenter {
    private PurchaseSpecialContract.View mView;
    private Context mContext;
    /**
     * Created once here and reused by getEvent; getPrice builds its own handler from mContext.
     */
    private SharedPreferencesHandler mSharedPrefs;
    /**
     * The outstanding price request, kept only so the next getPrice can cancel it.
     */
    private Call mPriceCall;

    public PurchaseSpecialPresenter(PurchaseSpecialContract.View view, Context context) {
        mView = view;
        mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
        mSharedPrefs = new SharedPreferencesHandler(context);
    }


    @Override
    public void getEvent(Integer id) {
        TicketRequestEvent ticketRequestEvent = new TicketRequestEvent(mSharedPrefs.getClientGuid(), id);
        mServiceHandler.getEvent(ticketRequestEvent, new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (response.body() != null) {
                    // The Z in the pattern is literal, so timestamps are read as Copenhagen
                    // wall-clock time, and the same formatter writes them back after shifting.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    TimeZone denmarkTimeZone = TimeZone.getTimeZone("Europe/Copenhagen");

                    dateFormat.setTimeZone(denmarkTimeZone);

                    Event event = response.body();

                    try {
                        // Each field is skipped when it is null or equals the empty string, and
                        // such a field is passed to the view unchanged.
                        if (event.getPredetermineddatetime() != null && !event.getPredetermineddatetime().equals("")) {
                            Date tempDate = dateFormat.parse(event.getPredetermineddatetime());
                            // Adding the zone offset and formatting again rewrites the text
                            // itself, e.g. a winter value reading 10:00 becomes 11:00 and a summer
                            // one becomes 12:00, still ending in Z.
                            tempDate.setTime(tempDate.getTime() + denmarkTimeZone.getOffset(tempDate.getTime()));
                            event.setPredetermineddatetime(dateFormat.format(tempDate));
                        }

                        if (event.getUsagestarttime() != null && !event.getUsagestarttime().equals("")) {
                            Date tempDate = dateFormat.parse(event.getUsagestarttime());
                            tempDate.setTime(tempDate.getTime() + denmarkTimeZone.getOffset(tempDate.getTime()));
                            event.setUsagestarttime(dateFormat.format(tempDate));
                        }

                        if (event.getUsageendtime() != null && !event.getUsageendtime().equals("")) {
                            Date tempDate = dateFormat.parse(event.getUsageendtime());
                            tempDate.setTime(tempDate.getTime() + denmarkTimeZone.getOffset(tempDate.getTime()));
                            event.setUsageendtime(dateFormat.format(tempDate));
                        }

                        if (event.getPurchasestarttime() != null && !event.getPurchasestarttime().equals("")) {
                            Date tempDate = dateFormat.parse(event.getPurchasestarttime());
                            tempDate.setTime(tempDate.getTime() + denmarkTimeZone.getOffset(tempDate.getTime()));
                            event.setPurchasestarttime(dateFormat.format(tempDate));
                        }

                        if (event.getPurchaseendtime() != null && !event.getPurchaseendtime().equals("")) {
                            Date tempDate = dateFormat.parse(event.getPurchaseendtime());
                            tempDate.setTime(tempDate.getTime() + denmarkTimeZone.getOffset(tempDate.getTime()));
                            event.setPurchaseendtime(dateFormat.format(tempDate));
                        }
                    } catch (ParseException pe) {
                        // A parse failure stops the remaining fields from being shifted and keeps
                        // the ones already rewritten; the event is still returned.
                        Timber.e(pe.getMessage());
                    }

                    mView.returnEvent(event);
                }else{
                    mView.returnEvent(null);
                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                // A failed request reports null, the same as a missing body.
                mView.returnEvent(null);
                Timber.e(t);
            }
        });
    }

    @Override
    public void getPrice(OrderTicket orderTicket) {
        // Cancelling the previous quote first lets only the newest order ticket reach the view.
        if(mPriceCall != null){
            mPriceCall.cancel();
        }
        mPriceCall = mServiceHandler.postGetPrice(orderTicket, new Callback<OrderPrice>() {
            @Override
            public void onResponse(Call<OrderPrice> call, Response<OrderPrice> response) {

                if (response.body() != null) {
                    // A guid from the reply is stored only if it differs from the constant below
                    // and the stored guid equals the empty string, so a saved guid is kept.
                    SharedPreferencesHandler sharedPrefs = new SharedPreferencesHandler(mContext);

                    // Write client guid if valid and not set
                    if (!response.body().getClientGuid().equals("00000000-0000-0000-0000-000000000000")) {
                        if(sharedPrefs.getClientGuid().equals("")){
                            sharedPrefs.setClientGuid(response.body().getClientGuid());
                        }
                    }

                    // Report to View
                    mView.returnPrice(response.body());

                }else{
                    mView.returnPrice(null);
                }
            }

            @Override
            public void onFailure(Call<OrderPrice> call, Throwable t) {
                // A call cancelled for a newer request reports nothing; that request answers.
                if (!call.isCanceled()) {
                    mView.returnPrice(null);
                }
                Timber.e(t);
            }
        });
    }

    @Override
    public synchronized void confirmMobilePay(String orderId) {

        // Maps outcomes the same way as the main screen's check, but failure passes an empty
        // string as the view's message argument, and the helper gets the stored context instead of
        // one taken from the view.
        MobilePayHelper.awaitMobilePayTerminalOrderStatus(
            mContext,
            mServiceHandler,
            orderId,
            result -> {
                mView.returnMobilePaySuccess();
                return null;
            },
            result -> {
                mView.returnMobilePayFailure("");
                return null;
            },
            result -> {
                mView.returnMobilePayCancelled();
                return null;
            }
        );
    }
}
