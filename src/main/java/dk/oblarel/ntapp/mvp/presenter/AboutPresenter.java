/*
 * Stores its view and logs construction through Timber; because the contract declares no methods,
 * it does nothing else and sets no service handler.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.AboutContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class AboutPresenter extends BasePresenter implements AboutContract.Presenter{

    private AboutContract.View mView;

    public AboutPresenter(AboutContract.View view) {
        Timber.d(getClass() + "onCreate");
        this.mView = view;
    }

}
