/*
 * Carries an excursion ticket entry: a quantity, a start time kept as a string and an optional
 * flag for whether it was added as now. Gson maps the fields to the JSON keys in the
 * SerializedName annotations. The same three fields also travel through a Parcel, written and read
 * in one fixed order.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExcursionTicket implements Parcelable {

    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("ticketStartTime")
    @Expose
    private String ticketStartTime;
    @SerializedName("addedAsNow")
    @Expose
    private Boolean addedAsNow;

    public ExcursionTicket(Integer quantity, String ticketStartTime, Boolean addedAsNow) {
        this.quantity = quantity;
        this.ticketStartTime = ticketStartTime;
        this.addedAsNow = addedAsNow;
    }

    protected ExcursionTicket(Parcel in) {
        quantity = in.readInt();
        ticketStartTime = in.readString();
        byte addedAsNowVal = in.readByte();
        // The flag takes one byte with three states: 0x02 means null, 0x00 false and any other
        // value true, matching the bytes writeToParcel emits.
        addedAsNow = addedAsNowVal == 0x02 ? null : addedAsNowVal != 0x00;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // quantity is unboxed here, so it must be non-null before the object is written to a
        // Parcel.
        dest.writeInt(quantity);
        dest.writeString(ticketStartTime);
        if (addedAsNow == null) {
            dest.writeByte((byte) (0x02));
        } else {
            dest.writeByte((byte) (addedAsNow ? 0x01 : 0x00));
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ExcursionTicket> CREATOR = new Parcelable.Creator<ExcursionTicket>() {
        @Override
        public ExcursionTicket createFromParcel(Parcel in) {
            return new ExcursionTicket(in);
        }

        @Override
        public ExcursionTicket[] newArray(int size) {
            return new ExcursionTicket[size];
        }
    };

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getTicketStartTime() {
        return ticketStartTime;
    }

    public void setTicketStartTime(String ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    public Boolean getAddedAsNow() {
        return addedAsNow;
    }

    public void setAddedAsNow(Boolean addedAsNow) {
        this.addedAsNow = addedAsNow;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
