/*
 * Stores the view and logs construction through Timber; since the contract declares no methods,
 * nothing else happens and no service handler is set.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.AdditionsContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class AdditionsPresenter extends BasePresenter implements AdditionsContract.Presenter{

    private AdditionsContract.View mView;

    public AdditionsPresenter(AdditionsContract.View view) {
        Timber.d(getClass() + "onCreate");
        this.mView = view;
    }

}
