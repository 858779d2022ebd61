/*
 * The view adds nothing to the shared MobilePay payment view, the presenter confirms a MobilePay
 * order by id, and EventItemFragment declares nothing.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.mvp.views.base.MobilePayPaymentBaseContract;

public interface SpecialHandlerContract {

    interface View extends MobilePayPaymentBaseContract.View{

    }

    interface Presenter {
        void confirmMobilePay(String orderId);
    }

    interface EventItemFragment {

    }
}
