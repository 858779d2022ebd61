/*
 * getPrice takes an order ticket, and the view receives the resulting OrderPrice through
 * returnPrice.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;

public interface SingleAdditionContract {

    interface View {

        void returnPrice(OrderPrice price);

    }

    interface Presenter {

        void getPrice(OrderTicket orderTicket);
    }
}
