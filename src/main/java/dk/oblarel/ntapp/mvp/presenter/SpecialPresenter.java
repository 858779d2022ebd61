/*
 * Keeps a reference to the special screen's view and logs its creation; it declares no methods of
 * its own and makes no service calls.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.SpecialContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class SpecialPresenter extends BasePresenter implements SpecialContract.Presenter {

    private SpecialContract.View mView;

    public SpecialPresenter(SpecialContract.View view) {
        Timber.d(this.getClass() + "onCreate");
        mView = view;
    }
}
