/*
 * Loads the client's valid tickets and reshapes the server's flat rows into the list the tickets
 * view shows. requestValidTickets sends the stored client guid with a very wide date window. In
 * the response callback it merges rows that share an order id into one Ticket and converts their
 * timestamps. It then inserts a separate extra-ticket entry directly after each ticket that has
 * one. The view gets returnValidTickets when a body arrives, returnNoValidTickets when it does
 * not, and nothing when the call fails.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.restapi.TicketRequest;
import dk.oblarel.ntapp.models.restapi.ValidTicket;
import dk.oblarel.ntapp.mvp.contracts.MainTicketsContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class MainTicketsPresenter extends BasePresenter implements MainTicketsContract.Presenter {
    private MainTicketsContract.View mView;
    private Context mContext;

    public MainTicketsPresenter(MainTicketsContract.View view, Context context) {
        Timber.d(getClass() + "onCreate");
        mView = view;
        mContext = context;
        this.mServiceHandler = ServiceHandler.getInstance(context);
    }

    /**
     * Requests valid tickets.
     * If the response has a body the method will call returnValidTickets (containing all valid tickets)
     * Otherwise it will call returnNoValidTickets
     **/
    @Override
    public void requestValidTickets() {

        SharedPreferencesHandler sharedPrefs = new SharedPreferencesHandler(mContext);
        String guid = sharedPrefs.getClientGuid();
        // The window runs from twenty years before today to a hundred years after, both formatted
        // yyyy-MM-dd; a request made in year Y covers Y-20 to Y+100 on the same month and day.
        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.YEAR, endDate.get(Calendar.YEAR) + 100);

        Calendar startDate = Calendar.getInstance();
        startDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) - 20);

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("da-DK"));
        TicketRequest ticketRequest = new TicketRequest(guid, dateFormatter.format(startDate.getTime()), dateFormatter.format(endDate.getTime()));

        mServiceHandler.postValidTickets(ticketRequest, new Callback<List<ValidTicket>>() {
            @Override
            public void onResponse(Call<List<ValidTicket>> call, Response<List<ValidTicket>> response) {
                // Any non-null body, even an empty list, takes this branch and returns a possibly
                // empty ticket list.
                if (response.body() != null) {

                    /*
                     * Rows with the same order id are merged into one ticket. Extra tickets are
                     * then added as separate items placed after their respective ticket.
                     * */

                    List<Ticket> ticketList = new ArrayList<>();

                    // The pattern treats the trailing Z as literal text, so with this time zone
                    // set the timestamps are read as Copenhagen wall-clock time, not as UTC.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    TimeZone denmarkTimeZone = TimeZone.getTimeZone("Europe/Copenhagen");
                    dateFormat.setTimeZone(denmarkTimeZone);

                    for (ValidTicket validTicket : response.body()) {

                        // newTicket stays true unless an earlier ticket with the same order id is
                        // found; counter mirrors the loop position, so ticketList.get(counter) is
                        // the matched ticket.
                        boolean newTicket = true;
                        int counter = 0;
                        for (Ticket ticket : ticketList) {
                            // Check if order already exists - Add additions and travellers
                            if (validTicket.getOrderId().equals(ticket.getOrderId())) {
                                // Already exists
                                newTicket = false;
                                // Later rows of an order only add their item total to the price
                                // and contribute an addition or a traveler; title, dates, codes
                                // and addresses keep the first row's values.
                                Ticket oldTicket = ticketList.get(counter);
                                // Prices sum across rows, e.g. rows with item totals 24 and 12 for
                                // one order give a ticket price of 36.
                                oldTicket.setPrice(oldTicket.getPrice() + validTicket.getItemTotal());
                                TicketType ticketTypeValue = TicketType.getTicketTypeFromInt(validTicket.getTicketTypeId());

                                //Extra ticket set only on first relevant ticket from order
                                if(oldTicket.getExtraTicket() == null && validTicket.getExtraTicket() != null) {
                                    oldTicket.setExtraTicket(validTicket.getExtraTicket());
                                }

                                // Rows whose ticket type reports isAdditionTicket go into an
                                // Additions collection that is created on first use; all other
                                // rows become travelers.
                                if (ticketTypeValue.isAdditionTicket()) {// Is Addition
                                    if (oldTicket.getAdditions() != null) {
                                        Addition addition = new Addition(ticketTypeValue, validTicket.getQuantity());
                                        oldTicket.getAdditions().addAddition(addition);
                                    } else {
                                        Additions additions = new Additions();
                                        Addition addition = new Addition(ticketTypeValue, validTicket.getQuantity());
                                        additions.addAddition(addition);
                                        oldTicket.setAdditions(additions);
                                    }
                                } else { // Is traveler
                                    Traveler traveler = new Traveler();
                                    traveler.setAmount(validTicket.getQuantity());

                                    // Event rows carry their description in the additional text
                                    // instead of a traveler type, so the type is left unset for
                                    // them.
                                    if (validTicket.getTicketTypeId() == TicketType.EVENT.getValue()) {
                                        traveler.setAdditionalType(validTicket.getAdditionaltext());
                                    } else {
                                        traveler.setType(ticketTypeValue);
                                    }

                                    // The travelers collection is created on first use, as the
                                    // additions branch above does.
                                    if (oldTicket.getTravelers() != null) {
                                        oldTicket.getTravelers().addTraveler(traveler);
                                    } else {
                                        Travelers travelers = new Travelers();
                                        travelers.addTraveler(traveler);
                                        ticketList.get(counter).setTravelers(travelers);
                                    }
                                }
                                // Each row is merged into at most one ticket, because the search
                                // stops at the first order id match.
                                break;
                            }
                            counter++;
                        }
                        // The first row of an order becomes a full Ticket with id, guid, title,
                        // price, type, extra ticket, dates, zones, codes and from/to addresses.
                        if (newTicket) {
                            Ticket ticket = new Ticket();
                            ticket.setOrderId(validTicket.getOrderId());
                            ticket.setId(validTicket.getId());
                            ticket.setOrderItemGuid(validTicket.getOrderItemGuid());
                            ticket.setTitle(validTicket.getName());
                            ticket.setPrice(validTicket.getItemTotal());
                            ticket.setTicketType(TicketType.getTicketTypeFromInt(validTicket.getTicketTypeId()));
                            ticket.setExtraTicket(validTicket.getExtraTicket());
                            ticket.setObsText(validTicket.getObsText());

                            // The three timestamps are parsed in order; a ParseException leaves
                            // the later ones unset and is printed and logged but otherwise
                            // ignored.
                            try {
                                ticket.setPurchaseDate(dateFormat.parse(validTicket.getCreatedDateTime()));
                                ticket.setValidFrom(dateFormat.parse(validTicket.getValidFrom()));
                                ticket.setValidTo(dateFormat.parse(validTicket.getValidUntil()));

                            } catch (ParseException e) {
                                System.out.println(e.getMessage());
                                Timber.e(e);
                            }

                            // Shift the purchase date by the Danish time zone offset at that date
                            ticket.getPurchaseDate().setTime(ticket.getPurchaseDate().getTime() + denmarkTimeZone.getOffset(ticket.getPurchaseDate().getTime()));
                            // Each validity date uses the offset at its own instant, e.g. one hour
                            // in winter and two in summer for Copenhagen.
                            ticket.getValidFrom().setTime(ticket.getValidFrom().getTime() + denmarkTimeZone.getOffset(ticket.getValidFrom().getTime()));
                            // For a winter timestamp whose text reads 10:00, parsing gives 10:00
                            // Copenhagen time, and adding the 3,600,000 ms offset moves it to
                            // 11:00.
                            ticket.getValidTo().setTime(ticket.getValidTo().getTime() + denmarkTimeZone.getOffset(ticket.getValidTo().getTime()));

                            ticket.setZones(validTicket.getNumberOfZones());

                            // A null start zone leaves whatever default Ticket holds.
                            if (validTicket.getStartZone() != null) {
                                ticket.setStartZone(validTicket.getStartZone());
                            }

                            ticket.setPlusCode(validTicket.getPlusCode());
                            ticket.setAztecCode(validTicket.getAztecCode());

                            // Only addresses are filled in; the departure and destination get no
                            // coordinates or stop id here.
                            LocationNT destination = new LocationNT();
                            LocationNT departure = new LocationNT();
                            ticket.setDeparture(departure);
                            ticket.setDestination(destination);

                            ticket.getDestination().setAddress(validTicket.getTo());
                            ticket.getDeparture().setAddress(validTicket.getFrom());

                            // The first row is classified the same way as merged rows, so a ticket
                            // can start out with only additions and no travelers.
                            TicketType ticketTypeValue = TicketType.getTicketTypeFromInt(validTicket.getTicketTypeId());
                            if (ticketTypeValue.isAdditionTicket()) { // Is Addition
                                Additions additions = new Additions();
                                Addition addition = new Addition(ticketTypeValue, validTicket.getQuantity());
                                additions.addAddition(addition);
                                ticket.setAdditions(additions);
                            } else { // Is traveler
                                Travelers travelers = new Travelers();
                                Traveler traveler = new Traveler();
                                traveler.setAmount(validTicket.getQuantity());
                                if (validTicket.getTicketTypeId() == TicketType.EVENT.getValue()) {
                                    traveler.setAdditionalType(validTicket.getAdditionaltext());
                                } else {
                                    traveler.setType(ticketTypeValue);
                                }
                                travelers.addTraveler(traveler);
                                ticket.setTravelers(travelers);
                            }
                            ticketList.add(ticket);
                        }
                    }
                    // Extra tickets keyed by the list position they are inserted at
                    Map<Integer,Ticket> extraTicketMap = new LinkedHashMap<>();

                    // index is the position just after the current ticket in the final list. It
                    // grows by one per ticket and by one more per extra ticket already queued, so
                    // earlier insertions are counted in. For tickets A, B and C where A and C have
                    // extras, A gets key 1 and C gets key 4, giving A, A', B, C, C'.
                    int index = 1;
                    for (Ticket ticket : ticketList) {
                        if (ticket.getExtraTicket() != null) {
                            // Create extra ticket from original ticket
                            Ticket extraTicket = new Ticket();
                            // The extra ticket copies order id, extra ticket and validity dates,
                            // and takes its title from the extra ticket's name; price and codes
                            // stay unset.
                            extraTicket.setOrderId(ticket.getOrderId());
                            extraTicket.setExtraTicket(ticket.getExtraTicket());
                            extraTicket.setTitle(ticket.getExtraTicket().getExtraTicketName());
                            extraTicket.setValidFrom(ticket.getValidFrom());
                            extraTicket.setValidTo(ticket.getValidTo());
                            extraTicket.setTravelers(new Travelers());

                            // Look through original tickets and add travelers to current extra ticket
                            for (Ticket otherTicket : ticketList) {
                                // All tickets, including this one, are scanned; those with the
                                // same order id, title and valid-from date contribute a copy of
                                // each traveler's amount and additional type, but not the traveler
                                // type.
                                if (otherTicket.getOrderId() == ticket.getOrderId()) {
                                    if (otherTicket.getTitle().equals(ticket.getTitle())) {
                                        if (otherTicket.getValidFrom().equals(ticket.getValidFrom())) {
                                            for (Traveler traveler: otherTicket.getTravelers().getListTravelers()) {
                                                Traveler newExtraTicketTraveler = new Traveler();
                                                newExtraTicketTraveler.setAmount(traveler.getAmount());
                                                newExtraTicketTraveler.setAdditionalType(traveler.getAdditionalType());
                                                extraTicket.getTravelers().addTraveler(newExtraTicketTraveler);
                                            }
                                        }
                                    }
                                }
                            }

                            // Extra ticket is placed after the respective ticket
                            extraTicketMap.put(index, extraTicket);
                            // This extra increment reserves the slot the queued extra ticket will
                            // occupy.
                            index++;
                        }
                        index ++;
                    }

                    // Insert extra tickets after the respective ticket
                    for (Map.Entry<Integer,Ticket> entry : extraTicketMap.entrySet()) {
                        // The LinkedHashMap yields keys in the ascending order they were put in,
                        // and each key already counts the entries inserted before it, so each add
                        // lands right after its ticket.
                        ticketList.add(entry.getKey(), entry.getValue());
                    }

                    mView.returnValidTickets(ticketList);
                } else {
                    mView.returnNoValidTickets();
                }
            }

            @Override
            public void onFailure(Call<List<ValidTicket>> call, Throwable t) {
                // A failed call is only logged; the view receives neither returnValidTickets nor
                // returnNoValidTickets.
                Timber.e(t);
            }
        });
    }
}
