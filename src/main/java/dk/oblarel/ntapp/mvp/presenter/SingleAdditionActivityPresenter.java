package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.mvp.contracts.SingleAdditionActivityContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;
import dk.oblarel.ntapp.utils.MobilePayHelper;

import timber.log.Timber;

/**
 * Presenter for the single-addition activity. It only forwards the outcome of a MobilePay order
 * wait to the view.
 */
public class SingleAdditionActivityPresenter extends BasePresenter implements SingleAdditionActivityContract.Presenter {

    private SingleAdditionActivityContract.View mView;
    private Context mContext;

    public SingleAdditionActivityPresenter(SingleAdditionActivityContract.View view, Context context) {
        Timber.d(this.getClass() + "onCreate");
        mServiceHandler = ServiceHandler.getInstance(context);
        mView = view;
        mContext = context;
    }

    /**
     * Initiate a long-running operation that waits for the MobilePay order state to change once
     * the user completes the payment.
     */
    @Override
    public synchronized void confirmMobilePay(final String orderId) {
        // Each lambda maps one outcome (success, failure, cancellation) to a view method; success
        // goes to returnSuccess, which reports the payment to the caller. Each returns null only
        // because the callback type must return a value.
        MobilePayHelper.awaitMobilePayTerminalOrderStatus(mContext, mServiceHandler, orderId,
                r -> {
                    mView.returnSuccess();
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
