/*
 * Keeps a reference to the separate-addition view and logs its creation through Timber; it
 * declares no presenter methods beyond the constructor.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.SeparateAdditionContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class SeparateAdditionPresenter extends BasePresenter implements SeparateAdditionContract.Presenter {
    private SeparateAdditionContract.View mView;

    public SeparateAdditionPresenter(SeparateAdditionContract.View view) {
        Timber.d(getClass() + "onCreate");
        mView = view;
    }
}
