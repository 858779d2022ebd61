/*
 * Gson-mapped body for an event ticket: an id, a start time, a list of quantity strings, a
 * standard quantity and two nullable flags, isMultiple and addedAsNow. Both public constructors
 * leave quantities null; the Integer constructor also stores the id as its decimal string. For
 * Parcel transport, writeToParcel and the Parcel constructor use one fixed order, with a presence
 * byte before the list and before standardQuantity, and a three-value byte for each nullable
 * Boolean.
 */
package dk.oblarel.ntapp.models.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EventPost implements Parcelable {
    public EventPost() {
        this.quantities = null;
    }

    /**
     * The id must be non-null because toString is called on it; 42 becomes "42".
     */
    public EventPost(Integer id) {
        this.quantities = null;
        this.id = id.toString();
    }

    @Expose
    @SerializedName("ticketStartTime")
    private String ticketStartTime;
    @Expose
    @SerializedName("quantities")
    private List<String> quantities = null;
    @Expose
    @SerializedName("standardQuantity")
    private Integer standardQuantity;
    @Expose
    @SerializedName("isMultiple")
    private Boolean isMultiple;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("addedAsNow")
    private Boolean addedAsNow;

    public String getTicketStartTime() {
        return ticketStartTime;
    }

    public void setTicketStartTime(String ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    public List<String> getQuantities() {
        return quantities;
    }

    public void setQuantities(List<String> quantities) {
        this.quantities = quantities;
    }

    public Integer getStandardQuantity() {
        return standardQuantity;
    }

    public void setStandardQuantity(Integer standardQuantity) {
        this.standardQuantity = standardQuantity;
    }

    public Boolean getIsMultiple() {
        return isMultiple;
    }

    public void setIsMultiple(Boolean isMultiple) {
        this.isMultiple = isMultiple;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getAddedAsNow() {
        return addedAsNow;
    }

    public void setAddedAsNow(Boolean addedAsNow) {
        this.addedAsNow = addedAsNow;
    }

    /* Parcable start */
    protected EventPost(Parcel in) {
        this.quantities = null;
        // Reads in writeToParcel's order: start time, list presence byte and list, zone presence
        // byte and int, isMultiple byte, id, addedAsNow byte.
        ticketStartTime = in.readString();
        // Byte 0x01 means a list follows; anything else restores null.
        if (in.readByte() == 0x01) {
            quantities = new ArrayList<String>();
            // The elements are strings, so String's class loader is enough for readList.
            in.readList(quantities, String.class.getClassLoader());
        } else {
            quantities = null;
        }
        // Byte 0 means no int follows, matching the writer's null case.
        if (in.readByte() == 0) {
            standardQuantity = null;
        } else {
            standardQuantity = in.readInt();
        }
        byte tmpIsMultiple = in.readByte();
        // Byte 2 restores null, 0 false and any other value true.
        isMultiple = tmpIsMultiple == 2 ? null : tmpIsMultiple != 0;
        id = in.readString();
        byte tmpAddedAsNow = in.readByte();
        addedAsNow = tmpAddedAsNow == 2 ? null : tmpAddedAsNow != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must stay identical to the read order in the Parcel constructor.
        dest.writeString(ticketStartTime);
        if (quantities == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(quantities);
        }
        if (standardQuantity == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(standardQuantity);
        }
        // Example: isMultiple null writes 2, true writes 1, false writes 0; addedAsNow below uses
        // the same codes.
        if (isMultiple == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (isMultiple ? 1 : 0));
        }
        dest.writeString(id);
        if (addedAsNow == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (addedAsNow ? 1 : 0));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild EventPost objects from a Parcel.
     */
    public static final Creator<EventPost> CREATOR = new Creator<EventPost>() {
        @Override
        public EventPost createFromParcel(Parcel in) {
            return new EventPost(in);
        }

        @Override
        public EventPost[] newArray(int size) {
            return new EventPost[size];
        }
    };
}
