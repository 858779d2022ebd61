/*
 * getTicket takes one TicketHistoryOrder; the view can be answered with a single Ticket through
 * returnTicket or with a list through returnTickets.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.restapi.TicketHistoryOrder;

import java.util.List;

public interface TicketHistoryTicketContract {

    interface View {

        void returnTicket(Ticket ticket);
        void returnTickets(List<Ticket> tickets);
    }

    interface Presenter {
        void getTicket(TicketHistoryOrder ticketHistoryOrder);
    }
}
