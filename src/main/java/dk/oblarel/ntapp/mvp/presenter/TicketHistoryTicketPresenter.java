/*
 * Fetches the rows of one past order and turns them into the ticket or tickets the view shows.
 * Excursion and event rows build a list of tickets, while all other rows are merged into one
 * ordinary ticket. Departure and destination coordinates are parsed from each row's attributes by
 * the static helper. When a listed ticket has an extra ticket, one summary ticket holding copies
 * of every traveler is added at the end. The view then gets a single ticket or a list, depending
 * on how many tickets result.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.restapi.TicketHistoryOrder;
import dk.oblarel.ntapp.models.restapi.TicketHistoryTicket;
import dk.oblarel.ntapp.mvp.contracts.TicketHistoryTicketContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;
import dk.oblarel.ntapp.utils.TicketHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TicketHistoryTicketPresenter extends BasePresenter implements TicketHistoryTicketContract.Presenter {

    private TicketHistoryTicketContract.View mView;
    private Context mContext;

    public TicketHistoryTicketPresenter(TicketHistoryTicketContract.View view, Context context) {
        Timber.d(this.getClass() + "onCreate");
        mView = view;
        mContext = context;
        mServiceHandler = ServiceHandler.getInstance(context);
    }

    /**
     * Set departure and destination coordinates from the attributes of the history ticket.
     *
     * @param ticket       Ticket.
     * @param ticketHistoryTicket TicketHistoryTicket.
     */
    public static void setTicketDepartureAndDestinationCoordinates(Ticket ticket, TicketHistoryTicket ticketHistoryTicket) {
        // A null value or a one-character value is replaced by "0,0", which sets the coordinates
        // to zero. A longer value without a comma, such as a plain id, splits into one part and
        // leaves the location unchanged.
        String startCoordsOrId = ticketHistoryTicket.getAttributes().getStartCoordsOrId();
        if (startCoordsOrId == null || startCoordsOrId.length() == 1) {
            startCoordsOrId = "0,0"; // Initial default value.
        }
        String[] startCoordsSplit = startCoordsOrId.split(",");

        // Set departure coordinates.
        LocationNT departure = ticket.getDeparture();
        // For "55.4,10.3" the split gives x = 55.4 and y = 10.3. Parts after the second are
        // ignored, and a non-numeric part makes parseDouble throw NumberFormatException.
        if (departure != null && startCoordsSplit.length > 1) {
            departure.setXCoord(Double.parseDouble(startCoordsSplit[0]));
            departure.setYCoord(Double.parseDouble(startCoordsSplit[1]));
        }

        String destinationCoordsOrId = ticketHistoryTicket.getAttributes().getDestinationCoordsOrId();
        if (destinationCoordsOrId == null || destinationCoordsOrId.length() == 1) {
            destinationCoordsOrId = "0,0"; // Initial default value.
        }
        String[] destinationCoordsSplit = destinationCoordsOrId.split(",");

        // Set destination coordinates.
        LocationNT destination = ticket.getDestination();
        // The destination follows the same rules as the departure, and a null location on the
        // ticket is skipped.
        if (destination != null && destinationCoordsSplit.length > 1) {
            destination.setXCoord(Double.parseDouble(destinationCoordsSplit[0]));
            destination.setYCoord(Double.parseDouble(destinationCoordsSplit[1]));
        }
    }

    @Override
    public void getTicket(TicketHistoryOrder ticketHistoryOrder) {
        mServiceHandler.postGetTicketsForOrder(ticketHistoryOrder, new Callback<List<TicketHistoryTicket>>() {
            @Override
            public void onResponse(Call<List<TicketHistoryTicket>> call, Response<List<TicketHistoryTicket>> response) {
                // ticket collects the ordinary rows. The view gets it when no excursion or event
                // row is present, including when the body is null.
                Ticket ticket = new Ticket();
                List<Ticket> tickets = new ArrayList<>();

                if (response.body() != null) {
                    // first is true only for the first row of the whole response, not the first
                    // row of each kind. Excursion and event rows merge into the first such ticket.
                    boolean first = true;

                    for (TicketHistoryTicket historyTicket : response.body()) {
                        // The first excursion or event row is converted and becomes the only entry
                        // in the list; each later such row is combined into that first ticket.
                        if (historyTicket.getTicketTypeId() == TicketType.EXCURSION.getValue() || historyTicket.getTicketTypeId() == TicketType.EVENT.getValue()) {
                            if (!tickets.isEmpty()) {
                                TicketHelper.combineDuplicateTicket(tickets.get(0), historyTicket);
                            } else {
                                Ticket extraTicket = TicketHelper.convertTicketHistoryTicket(historyTicket);
                                setTicketDepartureAndDestinationCoordinates(extraTicket, historyTicket);
                                tickets.add(extraTicket);
                            }
                        } else {
                            if (!first) {
                                // Later ordinary rows are merged through TicketHelper, which
                                // returns the ticket to keep using.
                                ticket = TicketHelper.combineDuplicateTicket(ticket, historyTicket);
                            } else {
                                // On the first row, ticket is still the fresh Ticket built above.
                                // Type, text and zones are set on it, and a missing zone count is
                                // stored as 0.
                                setTicketDepartureAndDestinationCoordinates(ticket, historyTicket);

                                if (historyTicket.getTicketTypeId() != null) {
                                    ticket.setTicketType(TicketType.getTicketTypeFromInt(historyTicket.getTicketTypeId()));
                                }

                                ticket.setObsText(historyTicket.getObsText());
                                Integer numberOfZones = historyTicket.getAttributes().getNumberOfZones();
                                ticket.setZones((numberOfZones == null) ? 0 : numberOfZones);

                                // Whether a title is present decides the path. With a title, the
                                // row is added to the ticket: its price rises by the row total and
                                // a traveler or addition is recorded. Without one, the ticket is
                                // replaced by a converted copy of the row.
                                if (ticket.getTitle() != null) {
                                    ticket.setPrice(ticket.getPrice() + historyTicket.getTotalPrice());
                                    TicketType ticketType = TicketType.getTicketTypeFromInt(historyTicket.getTicketTypeId());

                                    if (ticketType.isAdditionTicket()) {
                                        if (ticket.getAdditions() != null) {
                                            ticket.getAdditions().addAddition(new Addition(ticketType, historyTicket.getQuantity()));
                                        } else {
                                            Additions additions = new Additions();
                                            additions.addAddition(new Addition(ticketType, historyTicket.getQuantity()));
                                            ticket.setAdditions(additions);
                                        }
                                    } else {
                                        // When travelers already exist, the new Traveler gets only
                                        // a quantity. When they are created here, the first
                                        // traveler gets the row's type, or its additional text for
                                        // event rows.
                                        if (ticket.getTravelers() != null) {
                                            ticket.getTravelers().addTraveler(new Traveler(historyTicket.getQuantity()));
                                        } else {
                                            Travelers travelers = new Travelers();
                                            Traveler traveler = new Traveler(ticketType, historyTicket.getQuantity());
                                            if (historyTicket.getTicketTypeId() == TicketType.EVENT.getValue()) {
                                                traveler.setAdditionalType(historyTicket.getAdditionalText());
                                            } else {
                                                traveler.setType(ticketType);
                                            }
                                            travelers.addTraveler(traveler);
                                            ticket.setTravelers(travelers);
                                        }
                                    }
                                } else {
                                    // ticket is replaced by the converted row, which brings its
                                    // own type, text and zones; the coordinates are set on it
                                    // here, as the replaced object had no locations to take them.
                                    ticket = TicketHelper.convertTicketHistoryTicket(historyTicket);
                                    setTicketDepartureAndDestinationCoordinates(ticket, historyTicket);
                                }
                            }
                        }
                        first = false;
                    }
                }

                // Only the first ticket that has an extra ticket yields a summary ticket, because
                // of the break. It is keyed by the list size, so inserting it places it after
                // every ticket.
                Map<Integer, Ticket> extraTicketMap = new LinkedHashMap<>();
                for (Ticket ticketWithExtra : tickets) {
                    if (ticketWithExtra.getExtraTicket() == null) {
                        continue;
                    }
                    Ticket extraTicket = new Ticket();
                    extraTicket.setOrderId(ticketWithExtra.getOrderId());
                    extraTicket.setExtraTicket(ticketWithExtra.getExtraTicket());
                    extraTicket.setTitle(ticketWithExtra.getTitle());
                    extraTicket.setValidFrom(ticketWithExtra.getValidFrom());
                    extraTicket.setValidTo(ticketWithExtra.getValidTo());

                    // Every traveler of every listed ticket, including the source ticket, is
                    // copied by amount and additional type into the summary. Each ticket must have
                    // a Travelers object here, or getTravelers() fails.
                    extraTicket.setTravelers(new Travelers());
                    for (Ticket otherTicket : tickets) {
                        for (Traveler traveler : otherTicket.getTravelers().getListTravelers()) {
                            Traveler travelerCopy = new Traveler();
                            travelerCopy.setAmount(traveler.getAmount());
                            travelerCopy.setAdditionalType(traveler.getAdditionalType());
                            extraTicket.getTravelers().addTraveler(travelerCopy);
                        }
                    }

                    extraTicketMap.put(tickets.size(), extraTicket);
                    break;
                }

                for (Map.Entry<Integer, Ticket> entry : extraTicketMap.entrySet()) {
                    tickets.add(entry.getKey(), entry.getValue());
                }

                // One ticket goes to returnTicket and several go to returnTickets. For example,
                // one excursion row with an extra ticket gives two tickets and so goes to
                // returnTickets; in that case the ordinary rows are not returned.
                if (tickets.size() > 0) {
                    if (tickets.size() == 1) {
                        mView.returnTicket(tickets.get(0));
                    } else {
                        mView.returnTickets(tickets);
                    }
                } else {
                    mView.returnTicket(ticket);
                }
            }

            @Override
            public void onFailure(Call<List<TicketHistoryTicket>> call, Throwable t) {
                Timber.e(t.getMessage());
            }
        });
    }
}
