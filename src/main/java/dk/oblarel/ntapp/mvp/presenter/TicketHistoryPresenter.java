/*
 * Loads ticket history for a request and folds its rows into one Ticket per order before handing
 * the list to the view. The first row of an order is converted into a Ticket. Later rows with the
 * same order id add their item total to its price and add a traveler or addition entry. The raw
 * rows are also kept, so they can be read back through getTicketHistoryElements after loading.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.restapi.TicketHistoryElement;
import dk.oblarel.ntapp.models.restapi.TicketRequest;
import dk.oblarel.ntapp.mvp.contracts.TicketHistoryContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;
import dk.oblarel.ntapp.utils.TicketHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TicketHistoryPresenter extends BasePresenter implements TicketHistoryContract.Presenter {

    private TicketHistoryContract.View mView;
    private Context mContext;
    /**
     * Copy of the rows from the last response that had a body; it is null until the first such
     * response.
     */
    private List<TicketHistoryElement> mTicketHistoryElements;

    public TicketHistoryPresenter(TicketHistoryContract.View view, Context context) {
        Timber.d(this.getClass() + "onCreate");
        mView = view;
        mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    @Override
    public void loadTickets(TicketRequest ticketRequest) {
        mServiceHandler.postTicketHistory(ticketRequest, new Callback<List<TicketHistoryElement>>() {
            @Override
            public void onResponse(Call<List<TicketHistoryElement>> call, final Response<List<TicketHistoryElement>> response) {
                if (response.body() != null) {
                    List<TicketHistoryElement> historyElements = response.body();
                    mTicketHistoryElements = new ArrayList<>(historyElements);
                    List<Ticket> ticketList = new ArrayList<>();

                    // Each order's ticket is found by a linear scan of ticketList, so the work
                    // grows with rows times orders. The list keeps orders in the sequence in which
                    // each order id first appears.
                    for (TicketHistoryElement historyElement : historyElements) {
                        boolean newTicket = true;
                        int index = 0;

                        for (Ticket ticket : ticketList) {
                            // index follows the loop position, so extraTicket is the same object
                            // as ticket. Example: rows for order 7 (adult x2), order 7 (addition
                            // x1, total 20) and order 9 give two tickets. The order 7 ticket's
                            // price rises by 20 and it gains an Addition with quantity 1.
                            if (historyElement.getOrderId().intValue() == ticket.getOrderId()) {
                                Ticket extraTicket = ticketList.get(index);
                                extraTicket.setPrice(extraTicket.getPrice() + historyElement.getItemTotal());
                                TicketType ticketType = TicketType.getTicketTypeFromInt(historyElement.getTicketTypeId());

                                // Addition-type rows go into the ticket's Additions and all other
                                // rows into its Travelers; the container is created when the first
                                // such row arrives.
                                if (ticketType.isAdditionTicket()) {
                                    if (extraTicket.getAdditions() != null) {
                                        extraTicket.getAdditions().addAddition(new Addition(ticketType, historyElement.getQuantity()));
                                    } else {
                                        Additions additions = new Additions();
                                        additions.addAddition(new Addition(ticketType, historyElement.getQuantity()));
                                        extraTicket.setAdditions(additions);
                                    }
                                } else {
                                    if (extraTicket.getTravelers() != null) {
                                        extraTicket.getTravelers().addTraveler(new Traveler(ticketType, historyElement.getQuantity()));
                                    } else {
                                        Travelers travelers = new Travelers();
                                        travelers.addTraveler(new Traveler(ticketType, historyElement.getQuantity()));
                                        extraTicket.setTravelers(travelers);
                                    }
                                }

                                newTicket = false;
                                break;
                            }
                            index++;
                        }

                        // No earlier row had this order id, so this row starts a new ticket
                        // through TicketHelper.
                        if (newTicket) {
                            ticketList.add(TicketHelper.convertTicketHistoryElement(historyElement));
                        }
                    }

                    mView.returnTickets(ticketList);
                }
            }

            @Override
            public void onFailure(Call<List<TicketHistoryElement>> call, Throwable t) {
                Timber.e(t.getMessage());
            }
        });
    }

    @Override
    public List<TicketHistoryElement> getTicketHistoryElements() {
        return mTicketHistoryElements;
    }
}
