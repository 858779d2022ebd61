/*
 * Holds one extra ticket entry of an order: a tri-state "added as now" flag, a start time kept as
 * a string, and two nullable passenger counts. Gson maps the fields to JSON keys, and Parcelable
 * lets the object pass between Android components. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, and both must use the same byte markers for null.
 * CREATOR rebuilds instances through that protected constructor.
 */
package dk.oblarel.ntapp.models.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderAdditionalTicket implements Parcelable {
    @SerializedName("addedAsNow")
    @Expose
    private Boolean addedAsNow;

    @SerializedName("ticketStartTime")
    @Expose
    private String ticketStartTime;

    @SerializedName("adultQuantity")
    @Expose
    private Integer adultQuantity;

    @SerializedName("childSeniorQuantity")
    @Expose
    private Integer childSeniorQuantity;

    /**
     * Leaves every field null, so each getter returns null until a setter runs or Gson fills the
     * field from JSON.
     */
    public OrderAdditionalTicket() {
    }

    public OrderAdditionalTicket(Boolean addedAsNow, String ticketStartTime, Integer adultQuantity, Integer childSeniorQuantity) {
        this.addedAsNow = addedAsNow;
        this.ticketStartTime = ticketStartTime;
        this.adultQuantity = adultQuantity;
        this.childSeniorQuantity = childSeniorQuantity;
    }

    /**
     * Reads in exactly the order writeToParcel writes, and any mismatch shifts every later read. A
     * flag byte of 2 becomes null, 0 becomes false and any other value becomes true, so byte 1
     * yields true.
     */
    protected OrderAdditionalTicket(Parcel in) {
        byte addedAsNowVal = in.readByte();
        addedAsNow = addedAsNowVal == 2 ? null : addedAsNowVal != 0;
        ticketStartTime = in.readString();
        // A presence byte of 0 means the count was null and no int follows it, so reading an int
        // here would consume the next field's bytes.
        if (in.readByte() == 0) {
            adultQuantity = null;
        } else {
            adultQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            childSeniorQuantity = null;
        } else {
            childSeniorQuantity = in.readInt();
        }
    }

    /**
     * Android finds this static field by its name CREATOR when it unparcels, so the field must
     * keep that name and stay public static.
     */
    public static final Creator<OrderAdditionalTicket> CREATOR = new Creator<OrderAdditionalTicket>() {
        @Override
        public OrderAdditionalTicket createFromParcel(Parcel in) {
            return new OrderAdditionalTicket(in);
        }

        @Override
        public OrderAdditionalTicket[] newArray(int size) {
            return new OrderAdditionalTicket[size];
        }
    };

    public Boolean getAddedAsNow() {
        return addedAsNow;
    }

    public void setAddedAsNow(Boolean addedAsNow) {
        this.addedAsNow = addedAsNow;
    }

    public String getTicketStartTime() {
        return ticketStartTime;
    }

    public void setTicketStartTime(String ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    public Integer getAdultQuantity() {
        return adultQuantity;
    }

    public void setAdultQuantity(Integer adultQuantity) {
        this.adultQuantity = adultQuantity;
    }

    public Integer getChildSeniorQuantity() {
        return childSeniorQuantity;
    }

    public void setChildSeniorQuantity(Integer childSeniorQuantity) {
        this.childSeniorQuantity = childSeniorQuantity;
    }

    @Override
    public int describeContents() {
        // The object holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Boolean has three states, so three byte values are needed: 2 for null, 1 for true and
        // 0 for false, which matches the decoding in the constructor.
        if (addedAsNow == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (addedAsNow ? 1 : 0));
        }
        dest.writeString(ticketStartTime);
        // Each Integer is written as a presence byte and then its value only when present. For
        // example, adultQuantity 3 writes 1 then 3, while null writes a single 0.
        if (adultQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(adultQuantity);
        }
        if (childSeniorQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(childSeniorQuantity);
        }
    }
}
