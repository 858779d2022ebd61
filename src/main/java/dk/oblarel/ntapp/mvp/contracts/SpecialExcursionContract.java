/*
 * getPrice takes an order ticket, but the view's reply is an ExcursionPrice rather than an
 * OrderPrice.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.restapi.ExcursionPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;

public interface SpecialExcursionContract {

    interface View {

        void returnPrice(ExcursionPrice price);

    }

    interface Presenter {

        void getPrice(OrderTicket orderTicket);
    }
}
