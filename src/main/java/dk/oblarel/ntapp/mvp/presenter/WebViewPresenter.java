/*
 * Stores the web view screen's view reference and logs its creation; it declares no methods of its
 * own and sends no requests.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.WebViewContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class WebViewPresenter extends BasePresenter implements WebViewContract.Presenter {

    private WebViewContract.View mView;

    public WebViewPresenter(WebViewContract.View view) {
        Timber.d(this.getClass() + "onCreate");

        mView = view;
    }
}
