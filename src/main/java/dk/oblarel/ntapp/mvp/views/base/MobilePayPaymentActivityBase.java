/*
 * Base for activities that take part in a payment flow. onCreate creates a loading dialog that the
 * user cannot cancel. Each of the three result callbacks from the contract's View dismisses that
 * dialog and shows a snackbar over the content view with the matching success, error or cancel
 * message.
 */
package dk.oblarel.ntapp.mvp.views.base;

import android.os.Bundle;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.mvp.views.dialogs.LoadingDialog;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;

import timber.log.Timber;

public abstract class MobilePayPaymentActivityBase
        extends BaseActivity
        implements MobilePayPaymentBaseContract.View {

    protected LoadingDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Only created here. The callbacks below dismiss it, so it must exist before any of them
        // runs.
        mLoadingDialog = LoadingDialog.newInstance(false);
    }

    /**
     * Show success popup when a MobilePay transaction have been completed
     */
    @Override
    public void returnMobilePaySuccess() {

        // An IllegalStateException, such as from dismissing after the activity state has been
        // saved, is logged, and the snackbar for that result is then skipped.
        try {
            mLoadingDialog.dismiss();

            // Success passes true as the last argument; failure and cancel pass false.
            NTSnackbarHelper.show(this, getString(R.string.mobile_pay_success),
                    getWindow().getDecorView().findViewById(android.R.id.content), true);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Show error popup when a MobilePay transaction have failed
     */
    @Override
    public void returnMobilePayFailure() {

        try {
            mLoadingDialog.dismiss();

            NTSnackbarHelper.show(this, getString(R.string.mobile_pay_error),
                    getWindow().getDecorView().findViewById(android.R.id.content), false);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Show cancel popup when a MobilePay transaction have been cancelled
     */
    @Override
    public void returnMobilePayCancelled() {

        try {
            mLoadingDialog.dismiss();

            NTSnackbarHelper.show(this, getString(R.string.mobile_pay_cancel),
                    getWindow().getDecorView().findViewById(android.R.id.content), false);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

}
