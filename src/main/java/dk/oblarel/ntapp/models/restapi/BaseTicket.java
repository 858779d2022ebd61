/*
 * Ticket data mapped to and from JSON by Gson under the keys in @SerializedName, carrying origin
 * and destination as coordinate strings with a name and an id, plus start time, zone count and an
 * addedAsNow flag. It is also Parcelable: writeToParcel and the Parcel constructor share one fixed
 * field order. An object made by the no-arg constructor has empty-string origin and destination
 * fields, null ticketStartTime and numberOfZones, and addedAsNow false.
 */
package dk.oblarel.ntapp.models.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseTicket implements Parcelable {

    @Expose
    @SerializedName("originCoordX")
    private String originCoordX = "";
    @Expose
    @SerializedName("originCoordY")
    private String originCoordY = "";
    @Expose
    @SerializedName("originCoordName")
    private String originCoordName = "";
    @Expose
    @SerializedName("destinationCoordX")
    private String destinationCoordX = "";
    @Expose
    @SerializedName("destinationCoordY")
    private String destinationCoordY = "";
    @Expose
    @SerializedName("destinationCoordName")
    private String destinationCoordName = "";
    /**
     * No default, so the start time is null until set or parsed.
     */
    @Expose
    @SerializedName("ticketStartTime")
    private String ticketStartTime;
    /**
     * Integer rather than int so a missing zone count can be null; the parcel format adds a
     * presence byte for this.
     */
    @Expose
    @SerializedName("numberOfZones")
    private Integer numberOfZones;
    @Expose
    @SerializedName("addedAsNow")
    private boolean addedAsNow = false;
    @Expose
    @SerializedName("originId")
    private String originId = "";
    @Expose
    @SerializedName("destinationId")
    private String destinationId = "";

    public BaseTicket() {
    }

    /* Parcable start */
    protected BaseTicket(Parcel in) {
        originCoordX = in.readString();
        originCoordY = in.readString();
        originCoordName = in.readString();
        destinationCoordX = in.readString();
        destinationCoordY = in.readString();
        destinationCoordName = in.readString();
        ticketStartTime = in.readString();
        // Byte 0 means no int follows; reading one anyway would shift the two id strings.
        if (in.readByte() == 0) {
            numberOfZones = null;
        } else {
            numberOfZones = in.readInt();
        }
        // Any nonzero byte reads as true; the writer only ever writes 1 for true.
        addedAsNow = in.readByte() != 0;
        originId = in.readString();
        destinationId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originCoordX);
        dest.writeString(originCoordY);
        dest.writeString(originCoordName);
        dest.writeString(destinationCoordX);
        dest.writeString(destinationCoordY);
        dest.writeString(destinationCoordName);
        dest.writeString(ticketStartTime);
        // Example: 3 zones write byte 1 then int 3; null zones write only byte 0.
        if (numberOfZones == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(numberOfZones);
        }
        dest.writeByte((byte) (addedAsNow ? 1 : 0));
        dest.writeString(originId);
        dest.writeString(destinationId);
    }

    /**
     * Android uses this static CREATOR to rebuild BaseTicket objects from a Parcel.
     */
    public static final Creator<BaseTicket> CREATOR = new Creator<BaseTicket>() {
        @Override
        public BaseTicket createFromParcel(Parcel in) {
            return new BaseTicket(in);
        }

        @Override
        public BaseTicket[] newArray(int size) {
            return new BaseTicket[size];
        }
    };

    public String getOriginCoordX() {
        return originCoordX;
    }

    public void setOriginCoordX(String originCoordX) {
        this.originCoordX = originCoordX;
    }

    public String getOriginCoordY() {
        return originCoordY;
    }

    public void setOriginCoordY(String originCoordY) {
        this.originCoordY = originCoordY;
    }

    public String getOriginCoordName() {
        return originCoordName;
    }

    public void setOriginCoordName(String originCoordName) {
        this.originCoordName = originCoordName;
    }

    public String getDestinationCoordX() {
        return destinationCoordX;
    }

    public void setDestinationCoordX(String destinationCoordX) {
        this.destinationCoordX = destinationCoordX;
    }

    public String getDestinationCoordY() {
        return destinationCoordY;
    }

    public void setDestinationCoordY(String destinationCoordY) {
        this.destinationCoordY = destinationCoordY;
    }

    public String getDestinationCoordName() {
        return destinationCoordName;
    }

    public void setDestinationCoordName(String destinationCoordName) {
        this.destinationCoordName = destinationCoordName;
    }

    public String getTicketStartTime() {
        return ticketStartTime;
    }

    public void setTicketStartTime(String ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    /**
     * May return null when no zone count was set or parsed.
     */
    public Integer getNumberOfZones() {
        return numberOfZones;
    }

    public void setNumberOfZones(Integer numberOfZones) {
        this.numberOfZones = numberOfZones;
    }

    public boolean isAddedAsNow() {
        return addedAsNow;
    }

    public void setAddedAsNow(boolean addedAsNow) {
        this.addedAsNow = addedAsNow;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }
}
