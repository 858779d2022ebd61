/*
 * Keeps the ticket type view passed to the constructor and logs its creation; it declares no
 * methods of its own and makes no service requests.
 */
package dk.oblarel.ntapp.mvp.presenter;

import dk.oblarel.ntapp.mvp.contracts.TicketTypeContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import timber.log.Timber;

public class TicketTypePresenter extends BasePresenter implements TicketTypeContract.Presenter {

    private TicketTypeContract.View mView;

    public TicketTypePresenter(TicketTypeContract.View view) {
        Timber.d(this.getClass() + "onCreate");
        mView = view;
    }
}
