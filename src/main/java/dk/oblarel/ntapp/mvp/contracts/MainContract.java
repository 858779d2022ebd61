/*
 * The view extends the shared MobilePay payment view and exposes an application Context; the
 * presenter checks a MobilePay order by string id and a QuickPay order by int id.
 */
package dk.oblarel.ntapp.mvp.contracts;

import android.content.Context;

import dk.oblarel.ntapp.mvp.views.base.MobilePayPaymentBaseContract;

public interface MainContract {

    interface View extends MobilePayPaymentBaseContract.View{

        Context getApplicationContext();

    }

    interface Presenter {
        void checkMobilePay(String orderId);
        void getQuickPayIsCompleted(int orderId);
    }


}
