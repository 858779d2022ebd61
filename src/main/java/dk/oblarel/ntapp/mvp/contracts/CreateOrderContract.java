/*
 * Pairs order creation calls with their replies. Each presenter method takes an order ticket, and
 * the view is answered with either an Order or an OrderMobilePay, or with an error message string.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.restapi.Order;
import dk.oblarel.ntapp.models.restapi.OrderMobilePay;
import dk.oblarel.ntapp.models.restapi.OrderTicket;

public interface CreateOrderContract {

    interface View {

        void returnOrder(Order order);
        void returnOrderMobilePay(OrderMobilePay order);
        void returnOrderError(String message);
    }

    interface Presenter {

        void createOrder(OrderTicket ticket);
        void createOrderMobilePay(OrderTicket ticket);
    }
}
