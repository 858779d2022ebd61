/*
 * loadTickets takes a TicketRequest and answers the view through returnTickets with Ticket
 * objects, while getTicketHistoryElements hands TicketHistoryElement values straight back from the
 * presenter instead of going through the view.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.restapi.TicketHistoryElement;
import dk.oblarel.ntapp.models.restapi.TicketRequest;

import java.util.List;

public interface TicketHistoryContract {

    interface View {

        void returnTickets(List<Ticket> tickets);
    }

    interface Presenter {
        void loadTickets(TicketRequest ticketRequest);
        List<TicketHistoryElement> getTicketHistoryElements();
    }
}
