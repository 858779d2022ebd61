/*
 * Abstract base class that gives subclasses an inherited service handler field.
 */
package dk.oblarel.ntapp.mvp.presenter.base;

import dk.oblarel.ntapp.handlers.rest.ServiceHandler;

public abstract class BasePresenter {

    /**
     * Public, with no initializer, so it stays null until assigned.
     */
    public ServiceHandler mServiceHandler;
}
