/*
 * Holds one ticket category with a count of tickets of that category, plus a free-text name when
 * the category is custom, and can be passed between Android components as a Parcelable. Parcel
 * data is written by writeToParcel and read back by the Parcel constructor in the same fixed
 * order: the type as an int, then the custom name, then the amount.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import dk.oblarel.ntapp.models.base.BaseModel;

public class Traveler extends BaseModel implements Parcelable {

    private TicketType type; //Ticket type ("Adult ticket, child ticket etc.")

    private int amount = 0; //Amount of tickets of this type

    //Only used if traveler is TicketType.CUSTOM
    private String additionalType; //Name of custom traveler

    public Traveler() {
    }

    /**
     * The type stays null until setType or setAdditionalType is called.
     */
    public Traveler(int amount) {
        this.amount = amount;
    }

    public Traveler(TicketType type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    //Constructor for custom tickets
    public Traveler(String additionalType, int amount) {
        // Forcing CUSTOM here keeps the name and the type in step, the same way setAdditionalType
        // does.
        this.type = TicketType.CUSTOM;
        this.additionalType = additionalType;
        this.amount = amount;
    }

    /* Parcable start */
    public Traveler(Parcel in) {
        // Reads in exactly the order writeToParcel writes: int code for the type, then the name,
        // then the amount. Reordering one side without the other shifts every later field.
        type = TicketType.getTicketTypeFromInt(in.readInt());
        additionalType = in.readString();
        amount = in.readInt();
    }

    /**
     * Android finds this static CREATOR field to rebuild Traveler objects, for example when
     * Travelers reads its list back with readList.
     */
    public static final Creator<Traveler> CREATOR = new Creator<Traveler>() {
        @Override
        public Traveler createFromParcel(Parcel in) {
            return new Traveler(in);
        }

        @Override
        public Traveler[] newArray(int size) {
            return new Traveler[size];
        }
    };

    public TicketType getType() {
        return type;
    }

    public void setType(TicketType type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAdditionalType() {
        return additionalType;
    }

    public void setAdditionalType(String additionalType) {
        this.additionalType = additionalType;
        // Setting a name also switches the type to CUSTOM; a later setType call can still change
        // the type without clearing the name.
        this.type = TicketType.CUSTOM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes into the parcel as its numeric value; additionalType may be null, which
        // writeString accepts.
        dest.writeInt(type.getValue());
        dest.writeString(additionalType);
        dest.writeInt(amount);
    }
}
