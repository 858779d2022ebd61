/*
 * Wraps a list of Ticket objects so it can travel through an Android Parcel. writeToParcel writes
 * a one-byte presence flag and then, only for a non-null list, the list itself; the Parcel
 * constructor reads that flag back first. A null list therefore comes back as null rather than
 * empty, while the public no-argument constructor starts with an empty list.
 */
package dk.oblarel.ntapp.models.storage;

import android.os.Parcel;
import android.os.Parcelable;

import dk.oblarel.ntapp.models.Ticket;

import java.util.ArrayList;
import java.util.List;

public class TicketList implements  Parcelable{

    private List<Ticket> tickets = new ArrayList<>();

    public TicketList() {
    }

    protected TicketList(Parcel in) {
        // The flag byte must be read before the list, matching the order writeToParcel wrote them,
        // or the list read would be misaligned.
        if (in.readByte() == 0x01) {
            tickets = new ArrayList<>();
            in.readList(tickets, Ticket.class.getClassLoader());
        } else {
            tickets = null;
        }
    }

    public static final Creator<TicketList> CREATOR = new Creator<TicketList>() {
        @Override
        public TicketList createFromParcel(Parcel in) {
            return new TicketList(in);
        }

        @Override
        public TicketList[] newArray(int size) {
            return new TicketList[size];
        }
    };

    public TicketList(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (tickets == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(tickets);
        }
    }
}
