/*
 * The view extends the shared MobilePay payment view and adds success and failure replies; the
 * presenter confirms a MobilePay order by its string id.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.mvp.views.base.MobilePayPaymentBaseContract;

public interface SingleAdditionActivityContract {

    interface View extends MobilePayPaymentBaseContract.View {

        void returnSuccess();
        void returnFailure(String failure);

    }

    interface Presenter {
        void confirmMobilePay(String orderId);
    }
}
