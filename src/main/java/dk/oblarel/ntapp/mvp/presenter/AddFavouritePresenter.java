/*
 * Keeps the view it is given and logs its construction through Timber; the contract has no
 * methods, so the presenter has no behaviour beyond that.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.AddFavouriteContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class AddFavouritePresenter extends BasePresenter implements AddFavouriteContract.Presenter{

    private AddFavouriteContract.View mView;

    public AddFavouritePresenter(AddFavouriteContract.View view) {
        Timber.d(getClass() + "onCreate");
        this.mView = view;
    }

}
