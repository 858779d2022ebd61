/*
 * The presenter looks up a location for a text query and prices an order ticket. The Boolean
 * departure flag given to getLocation comes back with returnLocation beside the found location.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;

public interface MainPurchaseContract {

    interface View {
        void returnLocation(LocationNT location, Boolean departure);

        void returnPrice(OrderPrice price);
    }

    interface Presenter {
        void getLocation(String query, Boolean departure);
        void getPrice(OrderTicket orderTicket);
    }
}
