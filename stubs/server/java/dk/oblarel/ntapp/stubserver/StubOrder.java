// An order as the ticket backend stand-in keeps it in memory, from CreateOrder on. The billing
// stand-in never captures a payment: only test code sets paid, which turns the order into tickets.
package dk.oblarel.ntapp.stubserver;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class StubOrder {
    public final int id;
    public final String clientGuid;
    /** The OrderTicket JSON as the app posted it. */
    public final JsonObject ticket;
    public final double price;
    public final long created = System.currentTimeMillis();
    public final boolean appPay;
    public volatile boolean paid;
    volatile boolean cancelled;
    final Fares.Quote quote;
    final List<String> items = new ArrayList<>();

    StubOrder(int id, String clientGuid, JsonObject ticket, Fares.Quote quote, boolean appPay) {
        this.id = id;
        this.clientGuid = clientGuid;
        this.ticket = ticket;
        this.quote = quote;
        this.price = quote.app;
        this.appPay = appPay;
        for (Fares.Line ignored : quote.lines) items.add(UUID.randomUUID().toString());
    }

    String plusCode() {
        return String.format("%04X-%02d", (id * 7919) & 0xFFFF, id % 97);
    }

    /** Row i as ValidTicket and TicketHistoryElement read it; the two share most names. */
    JsonObject row(int i) {
        Fares.Line l = quote.lines.get(i);
        JsonObject o = new JsonObject(), b = Fares.obj(ticket, "baseTicket");
        o.addProperty("id", id * 100 + i);
        o.addProperty("orderId", id);
        o.addProperty("orderItemGuid", items.get(i));
        o.addProperty("name", quote.title);
        o.addProperty("ticketTime", BackendStub.ISO.format(quote.from));
        o.addProperty("itemTotal", l.amount);
        o.addProperty("itemTotalFormatted", String.format(Locale.forLanguageTag("da-DK"), "%.2f kr.", l.amount));
        o.addProperty("createdDateTime", BackendStub.ISO.format(Instant.ofEpochMilli(created)));
        o.addProperty("validFrom", BackendStub.ISO.format(quote.from));
        o.addProperty("validUntil", BackendStub.ISO.format(quote.to));
        o.addProperty("ticketTypeId", l.type);
        o.addProperty("ticketTypeName", l.name);
        o.addProperty("quantity", l.qty);
        o.addProperty("numberOfZones", quote.zones);
        o.addProperty("from", quote.fromName);
        o.addProperty("to", quote.toName);
        o.addProperty("plusCode", plusCode());
        o.add("extraTicket", quote.extra);
        o.addProperty("additionaltext", l.text);
        for (String k : new String[]{"originCoordX:fromCoordX", "originCoordY:fromCoordY",
                "destinationCoordX:destinationCoordX", "destinationCoordY:destinationCoordY"}) {
            o.addProperty(k.split(":")[1], (long) Fares.num(b, k.split(":")[0]));
        }
        return o;
    }

    /** Row i as TicketHistoryTicket reads it, with route and validity in its attributes. */
    JsonObject detail(int i) {
        Fares.Line l = quote.lines.get(i);
        JsonObject o = new JsonObject(), a = new JsonObject();
        o.addProperty("ticketTypeId", l.type);
        o.addProperty("ticketTypeName", l.name);
        o.addProperty("quantity", l.qty);
        o.add("extraTicket", quote.extra);
        o.addProperty("totalPrice", l.amount);
        o.addProperty("additionalText", l.text);
        a.addProperty("fromSearchString", quote.fromName);
        a.addProperty("destinationSearchString", quote.toName);
        a.addProperty("numberOfZones", quote.zones);
        a.addProperty("ticketStartDateTime", BackendStub.ISO.format(quote.from));
        a.addProperty("validFrom", BackendStub.ISO.format(quote.from));
        a.addProperty("validTo", BackendStub.ISO.format(quote.to));
        a.addProperty("plusCode", plusCode());
        a.addProperty("startCoordsOrId", quote.fromXY);
        a.addProperty("destinationCoordsOrId", quote.toXY);
        a.addProperty("subTicketTypeId", l.sub);
        a.addProperty("subTicketType", l.sub == null ? null : l.name);
        o.add("attributes", a);
        return o;
    }
}
