/*
 * requestValidTickets answers through either returnValidTickets with a list of tickets or
 * returnNoValidTickets with no data.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.Ticket;

import java.util.List;

public interface MainTicketsContract {

    interface View {
        void returnValidTickets(List<Ticket> tickets);
        void returnNoValidTickets();
    }

    interface Presenter {
        void requestValidTickets();
    }

}
