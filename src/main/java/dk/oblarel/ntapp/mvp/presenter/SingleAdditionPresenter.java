/*
 * Asks the service for the price of an order ticket and passes the returned price to the view,
 * with at most one price request open at a time. A client guid in the response is written to
 * shared preferences before the view is told, replacing any stored one, unless it equals the
 * all-zero guid string.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.SingleAdditionContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SingleAdditionPresenter extends BasePresenter implements SingleAdditionContract.Presenter {

    private SingleAdditionContract.View mView;
    private Context mContext;
    /**
     * Holds the latest price request so that the next getPrice can cancel it; it is null until the
     * first call.
     */
    private Call mCall;

    public SingleAdditionPresenter(SingleAdditionContract.View view, Context context) {
        Timber.d(this.getClass() + "onCreate");
        mServiceHandler = ServiceHandler.getInstance(context);
        mView = view;
        mContext = context;
    }

    @Override
    public void getPrice(OrderTicket orderTicket) {
        // Cancelling the earlier request stops an older, slower answer from reaching the view
        // after a newer one.
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = mServiceHandler.postGetPrice(orderTicket, new Callback<OrderPrice>() {
            @Override
            public void onResponse(Call<OrderPrice> call, final Response<OrderPrice> response) {
                // A response without a body is ignored and a failed call is only logged, so in
                // both cases the view gets no price.
                if (response.body() != null) {
                    if (!response.body().getClientGuid().equals("00000000-0000-0000-0000-000000000000")) {
                        SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(mContext);
                        sharedPreferencesHandler.setClientGuid(response.body().getClientGuid());
                    }
                    mView.returnPrice(response.body());
                }
            }

            @Override
            public void onFailure(Call<OrderPrice> call, Throwable t) {
                Timber.e(t);
            }
        });
    }
}
