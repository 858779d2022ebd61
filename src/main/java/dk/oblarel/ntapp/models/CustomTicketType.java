package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A price type of an event with the number of tickets the user chose of it. The quantities are
 * sent in the order of the event's prices.
 */
public class CustomTicketType implements Parcelable {

    private String name;
    private Integer quantity = 0;

    public CustomTicketType(EventPrice eventPrice) {
        name = eventPrice.getName();
    }

    protected CustomTicketType(Parcel in) {
        name = in.readString();
        quantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(quantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomTicketType> CREATOR = new Creator<CustomTicketType>() {
        @Override
        public CustomTicketType createFromParcel(Parcel in) {
            return new CustomTicketType(in);
        }

        @Override
        public CustomTicketType[] newArray(int size) {
            return new CustomTicketType[size];
        }
    };

    public String getName() {
        return name;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
