/*
 * The presenter fetches an event by id, prices an order ticket and confirms a MobilePay order by
 * id. The view receives the event, the price, and one of three MobilePay outcomes: success,
 * cancellation, or failure with a message.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;

public interface PurchaseSpecialContract {

    interface View {
        void returnEvent(Event event);

        void returnPrice(OrderPrice price);

        void returnMobilePaySuccess();
        void returnMobilePayCancelled();
        void returnMobilePayFailure(String message);
    }

    interface Presenter {

        void getEvent(Integer id);

        void getPrice(OrderTicket orderTicket);

        void confirmMobilePay(String orderId);
    }
}
