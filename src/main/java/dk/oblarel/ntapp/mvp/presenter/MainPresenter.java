/*
 * Drives the main screen's payment checks. checkMobilePay hands an order id to MobilePayHelper and
 * maps the helper's three outcomes onto the view's success, failure and cancelled callbacks.
 * getQuickPayIsCompleted posts a completion query and publishes the answer on the IsCompleted
 * subject instead of calling the view. The constructor must run first, since it sets the inherited
 * mServiceHandler that both methods use.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.restapi.QuickPayIsCompletedRequest;
import dk.oblarel.ntapp.models.restapi.QuickPayIsCompletedResponse;
import dk.oblarel.ntapp.mvp.contracts.MainContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;
import dk.oblarel.ntapp.utils.MobilePayHelper;

import io.reactivex.subjects.PublishSubject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPresenter extends BasePresenter implements MainContract.Presenter {
    private MainContract.View mView;

    /**
     * Emits one Boolean per getQuickPayIsCompleted call; as a PublishSubject it replays nothing,
     * so an observer must subscribe before the answer arrives or it misses it.
     */
    public PublishSubject<Boolean> IsCompleted = PublishSubject.create();

    public MainPresenter(MainContract.View view, Context context) {
        mView = view;
        this.mServiceHandler = ServiceHandler.getInstance(context);
    }

    @Override
    public synchronized void checkMobilePay(String orderId) {

        // Each lambda returns null only because the helper's callback type needs a return value;
        // the result argument is ignored.
        MobilePayHelper.awaitMobilePayTerminalOrderStatus(
                mView.getApplicationContext(),
                mServiceHandler,
                orderId,
                result -> {
                    mView.returnMobilePaySuccess();
                    return null;
                },
                result -> {
                    mView.returnMobilePayFailure();
                    return null;
                },
                result -> {
                    mView.returnMobilePayCancelled();
                    return null;
                }
        );
    }

    @Override
    public void getQuickPayIsCompleted(int orderId){
        SharedPreferencesHandler sharedPrefs = new SharedPreferencesHandler(mView.getApplicationContext());
        QuickPayIsCompletedRequest request = new QuickPayIsCompletedRequest();
        request.setClientGuid(sharedPrefs.getClientGuid());
        request.setOrderId(orderId);
        mServiceHandler.postGetQuickPayIsComplete(Integer.toString(orderId),request, new Callback<QuickPayIsCompletedResponse>() {
            @Override
            public void onResponse(Call<QuickPayIsCompletedResponse> call, Response<QuickPayIsCompletedResponse> response) {
                // A missing body and a failed call both publish false, so false means "not
                // confirmed complete" as well as "incomplete".
                if (response.body() != null) {
                    boolean isCompleted = response.body().getIsComplete();
                    IsCompleted.onNext(isCompleted);

                }else{
                    IsCompleted.onNext(false);
                }
            }

            @Override
            public void onFailure(Call<QuickPayIsCompletedResponse> call, Throwable t) {
                IsCompleted.onNext(false);
            }
        });
    }
}
