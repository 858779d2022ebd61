/*
 * Models a purchased ticket: order identifiers, purchase and validity dates, price, travelers,
 * add-ons, departure and destination, zones, main and sub ticket type, an extra event ticket and
 * texts for display. getTicketState works out whether the ticket is pending, active or expired
 * from the validity window and the clock. The Parcelable methods write and read every field in one
 * fixed order. A field added to one of them must be added to the other at the same position.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import dk.oblarel.ntapp.models.base.BaseModel;
import dk.oblarel.ntapp.models.restapi.EventExtraTicket;

import java.util.Calendar;
import java.util.Date;

public class Ticket extends BaseModel implements Parcelable {
    public enum TicketState {
        Expired,
        Active,
        Pending
    }

    private String title;
    private String orderItemGuid;
    private int orderId;
    private String plusCode;
    private Date purchaseDate;
    private Date validFrom;
    private Date validTo;
    /**
     * Boxed so a missing price can be null; writeToParcel keeps that with a presence byte.
     */
    private Double price;

    /**
     * Written to and read from a Parcel, but no setter assigns it and getTicketState computes the
     * state instead of reading it.
     */
    private TicketState ticketState;
    private Travelers travelers;
    private Additions additions;
    private LocationNT departure;
    private LocationNT destination;

    private int zones;
    private int startZone;
    private TicketType ticketType;
    private TicketType subTicketType;
    private EventExtraTicket extraTicket;
    private String obsText;
    private String aztecCode;

    public Ticket() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrderItemGuid() {
        return orderItemGuid;
    }

    public void setOrderItemGuid(String orderItemGuid) {
        this.orderItemGuid = orderItemGuid;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getPlusCode() {
        return plusCode;
    }

    public void setPlusCode(String plusCode) {
        this.plusCode = plusCode;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public int getStartZone() {
        return startZone;
    }

    public void setStartZone(int startZone) {
        this.startZone = startZone;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Derived from the current clock on each call; the stored ticketState field is neither read
     * nor set here. validFrom and validTo must be non-null. Example: with validFrom 10:00 and
     * validTo 11:00, it gives Pending at 09:59, Active from 10:00, and Expired at 11:00 or later.
     */
    public TicketState getTicketState() {
        Date currentTime = Calendar.getInstance().getTime();
        if (currentTime.getTime() < validFrom.getTime())
            return TicketState.Pending;
        else if (currentTime.getTime() >= validFrom.getTime() && currentTime.getTime() < validTo.getTime())
            return TicketState.Active;
        else
            return TicketState.Expired;
    }

    public Travelers getTravelers() {
        return travelers;
    }

    public void setTravelers(Travelers travelers) {
        this.travelers = travelers;
    }

    public Additions getAdditions() {
        return additions;
    }

    public void setAdditions(Additions additions) {
        this.additions = additions;
    }

    public LocationNT getDeparture() {
        return departure;
    }

    public void setDeparture(LocationNT departure) {
        this.departure = departure;
    }

    public LocationNT getDestination() {
        return destination;
    }

    public void setDestination(LocationNT destination) {
        this.destination = destination;
    }

    public int getZones() {
        return zones;
    }

    public void setZones(int zones) {
        this.zones = zones;
    }

    public TicketType getTicketType() {
        return ticketType;
    }

    public void setTicketType(TicketType ticketType) {
        this.ticketType = ticketType;
    }

    public EventExtraTicket getExtraTicket() {
        return extraTicket;
    }

    public void setExtraTicket(EventExtraTicket extraTicket) {
        this.extraTicket = extraTicket;
    }

    public TicketType getSubTicketType() {
        return subTicketType;
    }

    public void setSubTicketType(TicketType subTicketType) {
        this.subTicketType = subTicketType;
    }

    public String getObsText() {
        return obsText;
    }

    public void setObsText(String obsText) {
        this.obsText = obsText;
    }

    public String getAztecCode() {
        return aztecCode;
    }

    public void setAztecCode(String aztecCode) {
        this.aztecCode = aztecCode;
    }

    protected Ticket(Parcel in) {
        title = in.readString();
        orderItemGuid = in.readString();
        orderId = in.readInt();
        plusCode = in.readString();
        // Dates come back from their millisecond values, with -1 meaning null as written by
        // writeToParcel.
        long tmpPurchaseDate = in.readLong();
        purchaseDate = tmpPurchaseDate != -1 ? new Date(tmpPurchaseDate) : null;
        long tmpValidFrom = in.readLong();
        validFrom = tmpValidFrom != -1 ? new Date(tmpValidFrom) : null;
        long tmpValidTo = in.readLong();
        validTo = tmpValidTo != -1 ? new Date(tmpValidTo) : null;
        // A 0 byte means no price followed; otherwise the double value comes next.
        if (in.readByte() == 0) {
            price = null;
        } else {
            price = in.readDouble();
        }
        // readValue rebuilds the enums and nested objects that writeValue wrote, or gives null
        // where null was written.
        ticketState = (TicketState) in.readValue(TicketState.class.getClassLoader());
        travelers = (Travelers) in.readValue(Travelers.class.getClassLoader());
        // Additions is rebuilt through its own CREATOR, which restores its list-or-null presence
        // byte.
        additions = (Additions) in.readValue(Additions.class.getClassLoader());
        departure = (LocationNT) in.readValue(LocationNT.class.getClassLoader());
        destination = (LocationNT) in.readValue(LocationNT.class.getClassLoader());
        zones = in.readInt();
        startZone = in.readInt();

        // The ticket types use the same readValue path, so a null type reads back as null, unlike
        // Addition, which parcels its type as an integer code.
        ticketType = (TicketType) in.readValue(TicketType.class.getClassLoader());
        subTicketType = (TicketType) in.readValue(TicketType.class.getClassLoader());
        extraTicket = (EventExtraTicket) in.readValue(EventExtraTicket.class.getClassLoader());
        obsText = in.readString();
        aztecCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(orderItemGuid);
        dest.writeInt(orderId);
        dest.writeString(plusCode);
        // writeLong cannot carry null, so -1 stands for a missing date and the reader turns it
        // back into null.
        dest.writeLong(purchaseDate != null ? purchaseDate.getTime() : -1L);
        dest.writeLong(validFrom != null ? validFrom.getTime() : -1L);
        dest.writeLong(validTo != null ? validTo.getTime() : -1L);
        // The presence byte comes before the double so the reader knows whether to read it; an
        // unboxed null would throw here.
        if (price == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeDouble(price);
        }
        // writeValue records a type tag with each value, which lets readValue rebuild it and
        // handle null.
        dest.writeValue(ticketState);
        dest.writeValue(travelers);
        dest.writeValue(additions);
        dest.writeValue(departure);
        dest.writeValue(destination);
        dest.writeInt(zones);
        dest.writeInt(startZone);

        dest.writeValue(ticketType);
        dest.writeValue(subTicketType);
        dest.writeValue(extraTicket);
        // The two strings close the layout, and the reader consumes them last in the same order.
        dest.writeString(obsText);
        dest.writeString(aztecCode);
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a Ticket, so it must stay
     * public, static and keep that name.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel in) {
            return new Ticket(in);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
