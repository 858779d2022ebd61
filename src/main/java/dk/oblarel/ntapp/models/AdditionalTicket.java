/*
 * Holds an add-on ticket being put together: who travels, one add-on type and count, departure and
 * destination, zone count, start time, current and earlier price, and whether it departs now. It
 * can be seeded from an existing Ticket through ticketToAdditionalTicket. It is passed between
 * Android components as a Parcelable, where the write and read methods must keep the same field
 * order.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AdditionalTicket implements Parcelable {
    private Travelers travelers;
    private Addition addition;
    private LocationNT destination;
    private LocationNT departure;
    private int zones;
    private Date dateTime;
    private double price;
    private double priceOld;
    private boolean departNow;

    /**
     * Starts with empty Travelers and Addition objects and the current time, so those three
     * getters return non-null until a setter replaces them.
     */
    public AdditionalTicket() {
        setTravelers(new Travelers());
        setAddition(new Addition());
        setDateTime(new Date());
    }

    public Travelers getTravelers() {
        return travelers;
    }

    public void setTravelers(Travelers travelers) {
        this.travelers = travelers;
    }

    public Addition getAddition() {
        return addition;
    }

    public void setAddition(Addition addition) {
        this.addition = addition;
    }

    public LocationNT getDestination() {
        return destination;
    }

    public void setDestination(LocationNT destination) {
        this.destination = destination;
    }

    public LocationNT getDeparture() {
        return departure;
    }

    public void setDeparture(LocationNT departure) {
        this.departure = departure;
    }

    public int getZones() {
        return zones;
    }

    public void setZones(int zones) {
        this.zones = zones;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceOld() {
        return priceOld;
    }

    public void setPriceOld(double priceOld) {
        this.priceOld = priceOld;
    }

    public boolean isDepartNow() {
        return departNow;
    }

    public void setDepartNow(boolean departNow) {
        this.departNow = departNow;
    }

    /**
     * Builds a new instance and never reads or changes this one. It takes the purchase date and
     * zones from the ticket, then scans its additions for types where isAdditionTicket is true;
     * each match replaces the previous one, so with BIKE then DOG in the list the result holds
     * DOG. With no match, the empty Addition from the constructor remains. The ticket's additions
     * and each addition's type must be non-null.
     */
    public AdditionalTicket ticketToAdditionalTicket(Ticket ticket) {
        AdditionalTicket ticketNt = new AdditionalTicket();
        ticketNt.setDateTime(ticket.getPurchaseDate());
        ticketNt.setZones(ticket.getZones());

        for (Addition a : ticket.getAdditions().getListAdditions()) {
            if (a.getType().isAdditionTicket()) {
                ticketNt.setAddition(new Addition(a.getType(), a.getAmount()));
            }
        }

        //Set the associated locations
        ticketNt.setDeparture(ticket.getDeparture());
        // The same LocationNT objects are assigned as the ticket holds, so a later change to one
        // is seen through both.
        ticketNt.setDestination(ticket.getDestination());

        return ticketNt;
    }

    protected AdditionalTicket(Parcel in) {
        // Nested objects come back through readValue, which gives null where null was written, so
        // each of these may be null after a read.
        travelers = (Travelers) in.readValue(Travelers.class.getClassLoader());
        addition = (Addition) in.readValue(Addition.class.getClassLoader());
        destination = (LocationNT) in.readValue(LocationNT.class.getClassLoader());
        departure = (LocationNT) in.readValue(LocationNT.class.getClassLoader());
        zones = in.readInt();
        long tmpDateTime = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        dateTime = tmpDateTime != -1 ? new Date(tmpDateTime) : null;
        price = in.readDouble();
        priceOld = in.readDouble();
        departNow = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(travelers);
        dest.writeValue(addition);
        dest.writeValue(destination);
        dest.writeValue(departure);
        dest.writeInt(zones);
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1L);
        dest.writeDouble(price);
        dest.writeDouble(priceOld);
        dest.writeByte((byte) (departNow ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AdditionalTicket> CREATOR = new Parcelable.Creator<AdditionalTicket>() {
        @Override
        public AdditionalTicket createFromParcel(Parcel in) {
            return new AdditionalTicket(in);
        }

        @Override
        public AdditionalTicket[] newArray(int size) {
            return new AdditionalTicket[size];
        }
    };
}
