package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.DepartureContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class DeparturePresenter extends BasePresenter implements DepartureContract.Presenter{

    private DepartureContract.View mView;

    public DeparturePresenter(DepartureContract.View view) {
        Timber.d(getClass() + "onCreate");
        // The log message joins the class text and onCreate with no separator between them.
        this.mView = view;
    }

}
