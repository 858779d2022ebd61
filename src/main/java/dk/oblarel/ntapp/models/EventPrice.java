/*
 * Holds one price type of an event as Gson reads it from the backend, and carries it between
 * Android components as a Parcelable. Only the name can be read from outside, and CustomTicketType
 * copies it when the user picks quantities.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One price type of an event, as the backend lists it in the event's prices.
 */
public class EventPrice implements Parcelable {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private Double price;

    protected EventPrice(Parcel in) {
        id = in.readString();
        name = in.readString();
        // writeValue and readValue keep a null price through the round trip, which writeDouble
        // could not. The read order must match writeToParcel: id, then name, then price.
        price = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeValue(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventPrice> CREATOR = new Creator<EventPrice>() {
        @Override
        public EventPrice createFromParcel(Parcel in) {
            return new EventPrice(in);
        }

        @Override
        public EventPrice[] newArray(int size) {
            return new EventPrice[size];
        }
    };

    public String getName() {
        return name;
    }
}
