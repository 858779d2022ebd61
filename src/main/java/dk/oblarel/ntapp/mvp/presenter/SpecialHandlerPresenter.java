/*
 * Hands a MobilePay order id to MobilePayHelper, which waits for the order to reach a final state.
 * Each of its three outcomes, success, failure or cancellation, is then routed to the matching
 * view callback. The presenter can be built for a screen view or for an event item fragment, but
 * the payment outcomes are sent only to the screen view.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.mvp.contracts.SpecialHandlerContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;
import dk.oblarel.ntapp.utils.MobilePayHelper;

import timber.log.Timber;

public class SpecialHandlerPresenter extends BasePresenter implements SpecialHandlerContract.Presenter {

    private SpecialHandlerContract.View mView;
    private Context mContext;
    private SpecialHandlerContract.EventItemFragment mEventView;

    /**
     * Builds a presenter for the screen view. Only this constructor sets mView, which
     * confirmMobilePay reports to.
     */
    public SpecialHandlerPresenter(Context context, SpecialHandlerContract.View view) {
        Timber.d(this.getClass() + "onCreate");
        mView = view;
        mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    /**
     * Builds a presenter for an event item fragment. It sets mEventView and leaves mView null, so
     * confirmMobilePay must not be called on such an instance.
     */
    public SpecialHandlerPresenter(Context context, SpecialHandlerContract.EventItemFragment view) {
        Timber.d(this.getClass() + "onCreate");
        mEventView = view;
        mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    /**
     * Initiate a long-running operation that waits for the MobilePay order state to change once
     * the user completes the payment.
     */
    @Override
    public synchronized void confirmMobilePay(String orderId) {
        MobilePayHelper.awaitMobilePayTerminalOrderStatus(mContext, mServiceHandler, orderId,
                r -> {
                    mView.returnMobilePaySuccess();
                    return null;
                },
                r -> {
                    mView.returnMobilePayFailure();
                    return null;
                },
                r -> {
                    mView.returnMobilePayCancelled();
                    return null;
                });
    }
}
