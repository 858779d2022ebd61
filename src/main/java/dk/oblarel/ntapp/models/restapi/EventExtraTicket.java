/*
 * Gson-mapped description of an optional extra ticket for an event: a flag, a name, an info text
 * and a picture string. It is Parcelable, and the nullable Boolean flag is written as a single
 * byte with three values so that null survives the trip through a Parcel. The other fields follow
 * it as strings in a fixed order.
 */
package dk.oblarel.ntapp.models.restapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventExtraTicket implements Parcelable {

    /**
     * Boolean rather than boolean so a missing JSON key stays null instead of becoming false.
     */
    @Expose
    @SerializedName("addExtraTicket")
    private Boolean addExtraTicket;
    @Expose
    @SerializedName("extraTicketName")
    private String extraTicketName;
    @Expose
    @SerializedName("infoText")
    private String infoText;
    @Expose
    @SerializedName("picture")
    private String picture;

    public Boolean getAddExtraTicket() {
        return addExtraTicket;
    }

    public void setAddExtraTicket(Boolean addExtraTicket) {
        this.addExtraTicket = addExtraTicket;
    }

    public String getExtraTicketName() {
        return extraTicketName;
    }

    public void setExtraTicketName(String extraTicketName) {
        this.extraTicketName = extraTicketName;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /* Parcable start */
    protected EventExtraTicket(Parcel in) {
        // Byte 2 restores null, 0 restores false and any other value restores true.
        byte tmpAddExtraTicket = in.readByte();
        addExtraTicket = tmpAddExtraTicket == 2 ? null : tmpAddExtraTicket != 0;
        extraTicketName = in.readString();
        infoText = in.readString();
        picture = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: null writes 2, true writes 1, false writes 0; the null code must differ from
        // both boolean codes.
        if (addExtraTicket == null) {
            dest.writeByte((byte) (2));
        } else {
            dest.writeByte((byte) (addExtraTicket ? 1 : 0));
        }
        dest.writeString(extraTicketName);
        dest.writeString(infoText);
        dest.writeString(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static CREATOR to rebuild EventExtraTicket objects from a Parcel.
     */
    public static final Creator<EventExtraTicket> CREATOR = new Creator<EventExtraTicket>() {
        @Override
        public EventExtraTicket createFromParcel(Parcel in) {
            return new EventExtraTicket(in);
        }

        @Override
        public EventExtraTicket[] newArray(int size) {
            return new EventExtraTicket[size];
        }
    };
}
