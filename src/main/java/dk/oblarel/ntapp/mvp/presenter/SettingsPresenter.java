/*
 * Only keeps a reference to the settings view; it declares nothing of its own beyond the
 * constructor.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.SettingsContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

public class SettingsPresenter extends BasePresenter implements SettingsContract.Presenter {
    private SettingsContract.View mView;

    public SettingsPresenter(SettingsContract.View view) {
        mView = view;
    }
}
