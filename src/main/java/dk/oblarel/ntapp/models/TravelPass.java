/*
 * Holds one shared travel pass selection, made of date, travelers and hours of validity, in a
 * static instance created when the class loads and returned by getInstance. Its fields start as
 * null and 0 until set.
 */
package dk.oblarel.ntapp.models;

import java.util.Date;

public class TravelPass {
    private static final TravelPass ourInstance = new TravelPass();

    private Date date;
    private Travelers travelers;
    private int validHours;

    public static TravelPass getInstance() {
        return ourInstance;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Travelers getTravelers() {
        return travelers;
    }

    public void setTravelers(Travelers travelers) {
        this.travelers = travelers;
    }

    public int getValidHours() {
        return validHours;
    }

    public void setValidHours(int validHours) {
        this.validHours = validHours;
    }
}
