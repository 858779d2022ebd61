/*
 * Process-wide holder for the trip being planned: travelers, additions, departure and destination,
 * time, zone count and prices. getInstance returns the same eagerly created object every time, so
 * all callers read and write shared state, and a value set in one place stays until someone
 * overwrites it. Fields start at Java defaults: null references, false, 0 and 0.0.
 */
package dk.oblarel.ntapp.models;

import java.util.Date;

public class Trip {
    /**
     * Created once when the class is initialized; the private constructor stops any other instance
     * from being made.
     */
    private static final Trip ourInstance = new Trip();

    private Travelers travelers;
    private Additions additions;
    private LocationNT destination;
    private LocationNT departure;
    private boolean currentLocation;
    private int zones;
    private Date time;
    private boolean departNow;
    /**
     * Both prices are stored exactly as set; nothing in this class computes or compares them.
     */
    private double price;
    private double priceOld;

    private Trip() {}

    /**
     * No locking is done here, so callers on different threads share the fields without
     * synchronization.
     */
    public static Trip getInstance() {
        return ourInstance;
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

    public boolean isCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(boolean currentLocation) {
        this.currentLocation = currentLocation;
    }

    public int getZones() {
        return zones;
    }

    public void setZones(int zones) {
        this.zones = zones;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean getDepartNow() {
        return departNow;
    }

    public void setDepartNow(boolean departNow) {
        this.departNow = departNow;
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
}
