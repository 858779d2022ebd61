/*
 * Asks the service for an excursion price for an order ticket and passes it to the view,
 * cancelling any earlier price request first. A client guid in the response is stored only when
 * the stored guid is empty. This differs from the single-addition price flow, which overwrites the
 * guid, so here the first guid received is kept.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.restapi.ExcursionPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.SpecialExcursionContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SpecialExcursionPresenter extends BasePresenter implements SpecialExcursionContract.Presenter {

    private SpecialExcursionContract.View mView;
    private Context mContext;
    /**
     * Latest excursion price request, cancelled by the next getPrice; it is null before the first
     * call.
     */
    private Call mCall;

    public SpecialExcursionPresenter(SpecialExcursionContract.View view, Context context) {
        mView = view;
        mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    @Override
    public void getPrice(OrderTicket orderTicket) {
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = mServiceHandler.postGetExcursionPrice(orderTicket, new Callback<ExcursionPrice>() {
            @Override
            public void onResponse(Call<ExcursionPrice> call, final Response<ExcursionPrice> response) {
                // A preferences handler is created for every response, including responses without
                // a body.
                SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(mContext);

                if (response.body() != null) {
                    if (!response.body().getClientGuid().equals("00000000-0000-0000-0000-000000000000")) {
                        if (sharedPreferencesHandler.getClientGuid().equals("")) {
                            // Only set the guid if it is not set already
                            sharedPreferencesHandler.setClientGuid(response.body().getClientGuid());
                        }
                    }
                    // The view is told only when the body is non-null; a failed call is logged and
                    // the view gets nothing.
                    mView.returnPrice(response.body());
                }
            }

            @Override
            public void onFailure(Call<ExcursionPrice> call, Throwable t) {
                Timber.e(t);
            }
        });
    }
}
