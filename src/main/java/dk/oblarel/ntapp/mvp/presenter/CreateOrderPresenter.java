/*
 * Sends an order ticket to the service handler, either as a plain order or as a MobilePay order,
 * and passes the reply to the view. Both paths accept a reply only when the body and its two
 * required fields are present, otherwise sending a localized payment-failed message; a transport
 * failure sends an internet-required message instead. The stored Context is used only to look up
 * these strings.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.restapi.Order;
import dk.oblarel.ntapp.models.restapi.OrderMobilePay;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.CreateOrderContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CreateOrderPresenter extends BasePresenter implements CreateOrderContract.Presenter {

    private CreateOrderContract.View mView;
    private Context mContext;

    public CreateOrderPresenter(CreateOrderContract.View view, Context context) {
        Timber.d(getClass() + "onCreate");
        this.mView = view;
        this.mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    @Override
    public void createOrder(OrderTicket orderTicket) {

        mServiceHandler.postCreateOrder(orderTicket, new Callback<Order>() {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {

                // The HTTP status is not checked; Retrofit gives a null body for unsuccessful
                // responses, so they land in the payment-failed branch.
                Order order = response.body();

                // A missing payment URL or a missing order id is reported as a payment failure
                // instead of being passed on.
                if (order == null
                        || order.getPaymentUrl() == null
                        || order.getOrderId() == null) {
                    mView.returnOrderError(mContext.getString(R.string.payment_failed));
                } else {
                    mView.returnOrder(response.body());

                }

            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                // The throwable is only logged; the view gets the generic internet-required
                // string, not the throwable's message.
                Timber.e(t);
                mView.returnOrderError(mContext.getString(R.string.internet_required));
            }
        });

    }

    @Override
    public void createOrderMobilePay(OrderTicket orderTicket) {

        mServiceHandler.postCreateOrderMobilePay(orderTicket, new Callback<OrderMobilePay>() {
            @Override
            public void onResponse(Call<OrderMobilePay> call, Response<OrderMobilePay> response) {

                OrderMobilePay orderMobilePay = response.body();

                // Same rule as createOrder, except that the required fields are the MobilePay app
                // redirect URI and the order id.
                if (orderMobilePay == null
                        || orderMobilePay.getMobilePayAppRedirectUri() == null
                        || orderMobilePay.getOrderId() == null) {
                    mView.returnOrderError(mContext.getString(R.string.payment_failed));
                } else {
                    mView.returnOrderMobilePay(response.body());

                }
            }

            @Override
            public void onFailure(Call<OrderMobilePay> call, Throwable t) {
                Timber.e(t);
                mView.returnOrderError(mContext.getString(R.string.internet_required));
            }
        });

    }

}
