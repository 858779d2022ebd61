/*
 * Turns the two REST ticket-history shapes into Ticket models, and merges a further history entry
 * into an existing Ticket. Both converters copy the plain fields and parse three timestamps with a
 * formatter set to the Copenhagen zone. They then shift each date by that zone's offset. Finally
 * they attach a single Addition or a single Traveler, depending on whether the ticket type is an
 * addition type. combineDuplicateTicket changes the ticket it is given in place: it sums the
 * prices, fills an absent extra ticket and appends one more addition or traveler. All methods are
 * static, and each converter builds its own formatter.
 */
package dk.oblarel.ntapp.utils;

import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.restapi.TicketHistoryElement;
import dk.oblarel.ntapp.models.restapi.TicketHistoryTicket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class TicketHelper {

    /**
     * Builds a Ticket from a flat history element; departure and destination are typed as stops
     * and receive only coordinates, no address.
     */
    public static Ticket convertTicketHistoryElement(final TicketHistoryElement historyTicket) {
        Ticket ticket = new Ticket();

        // id
        ticket.setId(historyTicket.getId());

        // title
        ticket.setTitle(historyTicket.getName());

        // orderItemGuid
        ticket.setOrderItemGuid(historyTicket.getOrderItemGuid());

        // orderId
        ticket.setOrderId(historyTicket.getOrderId());

        //price
        ticket.setPrice(historyTicket.getItemTotal());

        // zones
        ticket.setZones(historyTicket.getNumberOfZones());

        // ticketType
        TicketType ticketTypeHistoryElement = TicketType.getTicketTypeFromInt(historyTicket.getTicketTypeId());
        ticket.setTicketType(ticketTypeHistoryElement);

        // departure
        LocationNT departure = new LocationNT();
        departure.setType(LocationNT.Type.STOP);
        // The element carries coordinates as integers scaled by a million, so dividing by 1e6
        // turns 9921000 into 9.921.
        departure.setXCoord(historyTicket.getFromCoordX() / 1e6);
        departure.setYCoord(historyTicket.getFromCoordY() / 1e6);
        ticket.setDeparture(departure);

        // destination
        LocationNT destination = new LocationNT();
        destination.setType(LocationNT.Type.STOP);
        destination.setXCoord(historyTicket.getDestinationCoordX() / 1e6);
        destination.setYCoord(historyTicket.getDestinationCoordY() / 1e6);
        ticket.setDestination(destination);

        // dateFormatter
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.forLanguageTag("da-DK"));
        // The quoted 'Z' in the pattern is matched as plain text, not read as an offset, so with
        // this zone set the parser reads each timestamp as Copenhagen local time.
        TimeZone timeZone = TimeZone.getTimeZone("Europe/Copenhagen");
        sdf.setTimeZone(timeZone);

        try {
            // purchaseDate
            ticket.setPurchaseDate(sdf.parse(historyTicket.getCreatedDateTime()));

            // validFrom
            ticket.setValidFrom(sdf.parse(historyTicket.getValidFrom()));

            // validTo
            ticket.setValidTo(sdf.parse(historyTicket.getValidUntil()));
        } catch (ParseException e) {
            // Parsing stops at the first bad timestamp, so any later dates in the block are not
            // set; the error is only printed and logged, and conversion goes on.
            System.out.println(e.getMessage());
            Timber.e(e.getMessage());
        }

        // apply Copenhagen time zone
        ticket.getPurchaseDate().setTime(ticket.getPurchaseDate().getTime() + timeZone.getOffset(ticket.getPurchaseDate().getTime()));
        // Each date's epoch milliseconds grow by the Copenhagen offset at that instant, 3600000 ms
        // in winter or 7200000 ms in summer, so the Date's UTC value carries the local wall-clock
        // time.
        ticket.getValidFrom().setTime(ticket.getValidFrom().getTime() + timeZone.getOffset(ticket.getValidFrom().getTime()));
        ticket.getValidTo().setTime(ticket.getValidTo().getTime() + timeZone.getOffset(ticket.getValidTo().getTime()));

        // The type is looked up again from the same id; addition types become one Addition with
        // the quantity, and every other type becomes one Traveler.
        TicketType ticketType = TicketType.getTicketTypeFromInt(historyTicket.getTicketTypeId());
        if (ticketType.isAdditionTicket()) {
            Additions additions = new Additions();
            Addition addition = new Addition(ticketType, historyTicket.getQuantity());
            additions.addAddition(addition);
            ticket.setAdditions(additions);
        } else {
            Travelers travelers = new Travelers();
            Traveler traveler = new Traveler(ticketType, historyTicket.getQuantity());
            travelers.addTraveler(traveler);
            ticket.setTravelers(travelers);
        }

        return ticket;
    }

    /**
     * Builds a Ticket from a history ticket with nested attributes; unlike the flat element it
     * fills text addresses instead of coordinates, plus obs text, codes, zones and an optional sub
     * type. getAttributes() is read without a null check, so it must be present.
     */
    public static Ticket convertTicketHistoryTicket(final TicketHistoryTicket historyTicket) {
        Ticket ticket = new Ticket();

        // title
        ticket.setTitle(historyTicket.getTicketTypeName());

        // ticketType
        ticket.setTicketType(TicketType.getTicketTypeFromInt(historyTicket.getTicketTypeId()));
        ticket.setObsText(historyTicket.getObsText());
        ticket.setDeparture(new LocationNT());
        ticket.getDeparture().setAddress(historyTicket.getAttributes().getFromSearchString());
        ticket.setDestination(new LocationNT());
        // The destination address is kept only when it is non-null, non-empty and differs from the
        // departure text; a trip from "A" to "A" gets an empty destination address.
        if (historyTicket.getAttributes().getDestinationSearchString() != null
                && !historyTicket.getAttributes().getDestinationSearchString().equals("")
                && !historyTicket.getAttributes().getDestinationSearchString().equals(historyTicket.getAttributes().getFromSearchString())
        ) {
            ticket.getDestination().setAddress(historyTicket.getAttributes().getDestinationSearchString());
        } else {
            ticket.getDestination().setAddress("");
        }
        // These null checks leave the Ticket's own defaults in place when the payload has no extra
        // ticket, zone count or start zone.
        if (historyTicket.getExtraTicket() != null) {
            ticket.setExtraTicket(historyTicket.getExtraTicket());
        }
        if (historyTicket.getAttributes().getNumberOfZones() != null) {
            ticket.setZones(historyTicket.getAttributes().getNumberOfZones());
        }
        if (historyTicket.getAttributes().getStartZone() != null) {
            // The start zone arrives as text, and a non-numeric value throws NumberFormatException
            // out of this method.
            ticket.setStartZone(Integer.parseInt(historyTicket.getAttributes().getStartZone()));
        }

        ticket.setPlusCode(historyTicket.getAttributes().getPlusCode());
        ticket.setAztecCode(historyTicket.getAttributes().getAztecCode());

        // price
        ticket.setPrice(historyTicket.getTotalPrice());

        // dateFormatter
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        TimeZone timeZone = TimeZone.getTimeZone("Europe/Copenhagen");
        sdf.setTimeZone(timeZone);

        // Date
        try {
            // purchaseDate
            ticket.setPurchaseDate(sdf.parse(historyTicket.getAttributes().getTicketStartDateTime()));

            // validFrom
            ticket.setValidFrom(sdf.parse(historyTicket.getAttributes().getValidFrom()));

            // validTo
            ticket.setValidTo(sdf.parse(historyTicket.getAttributes().getValidTo()));
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            Timber.e(e.getMessage());
        }

        // apply Copenhagen time zone
        ticket.getPurchaseDate().setTime(ticket.getPurchaseDate().getTime() + timeZone.getOffset(ticket.getPurchaseDate().getTime()));
        ticket.getValidFrom().setTime(ticket.getValidFrom().getTime() + timeZone.getOffset(ticket.getValidFrom().getTime()));
        ticket.getValidTo().setTime(ticket.getValidTo().getTime() + timeZone.getOffset(ticket.getValidTo().getTime()));

        // SubTicketTypeId
        if (historyTicket.getAttributes().getSubTicketTypeId() != null) {
            // The sub type is stored on its own, and for addition tickets it also decides the
            // Addition's type below.
            ticket.setSubTicketType(TicketType.getTicketTypeFromInt(historyTicket.getAttributes().getSubTicketTypeId()));
        }

        TicketType ticketType = TicketType.getTicketTypeFromInt(historyTicket.getTicketTypeId());
        if (ticketType.isAdditionTicket()) {
            // TicketType is taken from SubTicketType when present
            TicketType ticketTypeAddition = TicketType.getTicketTypeFromInt(historyTicket.getAttributes().getSubTicketTypeId() != null ? historyTicket.getAttributes().getSubTicketTypeId() : historyTicket.getTicketTypeId());
            Additions additions = new Additions();
            Addition addition = new Addition(ticketTypeAddition, historyTicket.getQuantity());
            additions.addAddition(addition);
            ticket.setAdditions(additions);
        } else {
            Travelers travelers = new Travelers();
            Traveler traveler = new Traveler(ticketType, historyTicket.getQuantity());

            // Special Events can have a custom type
            if (historyTicket.getTicketTypeId() == TicketType.EVENT.getValue()) {
                traveler.setAdditionalType(historyTicket.getAdditionalText());
            } else {
                traveler.setType(ticketType);
            }

            travelers.addTraveler(traveler);
            ticket.setTravelers(travelers);
        }

        return ticket;
    }

    /**
     * Merges another history entry into activeTicket in place and returns that same object, so
     * callers can fold several entries into one Ticket. Prices add up: 24 plus 12 gives 36.
     */
    public static Ticket combineDuplicateTicket(Ticket activeTicket, TicketHistoryTicket historyTicket) {
        activeTicket.setPrice(activeTicket.getPrice() + historyTicket.getTotalPrice());

        TicketType ticketType = TicketType.getTicketTypeFromInt(historyTicket.getTicketTypeId());
        // The first extra ticket found is kept, and a later entry never replaces one already set.
        if (activeTicket.getExtraTicket() == null && historyTicket.getExtraTicket() != null) {
            activeTicket.setExtraTicket(historyTicket.getExtraTicket());
        }

        // addition tickets are added to the additions (using the subTicketTypeId when present),
        // other tickets are added to the travelers
        if (ticketType.isAdditionTicket()) {
            // An entry with a sub type id uses that id; otherwise it falls back to the ticket type
            // id, as in convertTicketHistoryTicket.
            int id = historyTicket.getAttributes().getSubTicketTypeId() != null ? historyTicket.getAttributes().getSubTicketTypeId() : historyTicket.getTicketTypeId();
            // The collections are created on first use, because a ticket converted as one kind has
            // no collection of the other kind.
            if (activeTicket.getAdditions() != null) {
                activeTicket.getAdditions().addAddition(new Addition(TicketType.getTicketTypeFromInt(id), historyTicket.getQuantity()));
            } else {
                Additions additions = new Additions();
                additions.addAddition(new Addition(TicketType.getTicketTypeFromInt(id), historyTicket.getQuantity()));
                activeTicket.setAdditions(additions);
            }
        } else {

            // This no-argument Traveler gets a type only for non-event tickets; an event traveler
            // carries just the amount and the free text.
            Traveler traveler = new Traveler();
            traveler.setAmount(historyTicket.getQuantity());
            if (historyTicket.getTicketTypeId() == TicketType.EVENT.getValue()) {
                traveler.setAdditionalType(historyTicket.getAdditionalText());
            } else {
                traveler.setType(ticketType);
            }

            if (activeTicket.getTravelers() != null) {
                activeTicket.getTravelers().addTraveler(traveler);
            } else {
                Travelers travelers = new Travelers();
                travelers.addTraveler(traveler);
                activeTicket.setTravelers(travelers);
            }
        }

        return activeTicket;
    }
}
