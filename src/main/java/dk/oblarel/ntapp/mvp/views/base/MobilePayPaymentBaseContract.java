package dk.oblarel.ntapp.mvp.views.base;

/**
 * Callbacks a view implements to react to the outcome of a MobilePay payment.
 */
public interface MobilePayPaymentBaseContract {

    interface View {

        /**
         * Action to be done when MobilePay
         * transaction have been completed
         */
        void returnMobilePaySuccess();

        /**
         * Action to be done when MobilePay
         * transaction have failed
         */
        void returnMobilePayFailure();

        /**
         * Action to be done when MobilePay
         * transaction have been cancelled
         */
        void returnMobilePayCancelled();
    }
}
