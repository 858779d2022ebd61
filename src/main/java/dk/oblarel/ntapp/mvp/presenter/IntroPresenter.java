/*
 * Keeps a reference to the intro view and logs its construction through Timber as the class name
 * followed by onCreate; it declares nothing beyond the constructor.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.IntroContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class IntroPresenter extends BasePresenter implements IntroContract.Presenter {
    private IntroContract.View mView;

    public IntroPresenter(IntroContract.View view) {
        Timber.d(getClass() + "onCreate");
        mView = view;
    }
}
