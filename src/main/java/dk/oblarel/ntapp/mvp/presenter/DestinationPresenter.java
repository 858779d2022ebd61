package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.DestinationContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class DestinationPresenter extends BasePresenter implements DestinationContract.Presenter{

    private DestinationContract.View mView;

    public DestinationPresenter(DestinationContract.View view) {
        Timber.d(getClass() + "onCreate");
        // The log message joins the class text and onCreate with no separator between them.
        this.mView = view;
    }

}
