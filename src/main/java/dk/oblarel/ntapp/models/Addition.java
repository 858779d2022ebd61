/*
 * Pairs a ticket type with a count and carries the pair through an Android Parcel. The type
 * travels as its integer code from TicketType.getValue and is rebuilt with
 * TicketType.getTicketTypeFromInt, so both ends rely on that mapping.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Addition implements Parcelable {
    private TicketType type;
    private int amount;

    public Addition() {
    }

    public Addition(TicketType type, int amount) {
        this.type = type;
        this.amount = amount;
    }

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

    /**
     * Reads fields in the order writeToParcel wrote them; a code with no matching TicketType
     * throws UnsupportedOperationException.
     */
    protected Addition(Parcel in) {
        type = TicketType.getTicketTypeFromInt(in.readInt());
        amount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, which getTicketTypeFromInt maps to CUSTOM, so it reads
        // back as CUSTOM.
        dest.writeInt(type != null ? type.getValue() : -1);
        dest.writeInt(amount);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Addition> CREATOR = new Parcelable.Creator<Addition>() {
        @Override
        public Addition createFromParcel(Parcel in) {
            return new Addition(in);
        }

        @Override
        public Addition[] newArray(int size) {
            return new Addition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
