/*
 * Keeps a list of Traveler entries, one per ticket category, and derives totals from it, with
 * Parcelable support. The OrderPrice constructor builds four entries in fixed order (adult, child
 * over 12, child under 12, senior) from the counts in a price response, keeping categories whose
 * count is zero. getTotalTravelers sums the counts and getTotalTypes counts distinct types with a
 * count above zero. The parcel format writes a presence byte before the list, so a null list comes
 * back as null.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import dk.oblarel.ntapp.models.restapi.OrderPrice;

import java.util.ArrayList;
import java.util.List;

public class Travelers implements Parcelable {

    private List<Traveler> listTravelers = new ArrayList<>();

    public Travelers() {
    }

    /**
     * Example: 2 adults, 0 children over 12, 1 child under 12 and 0 seniors give four entries;
     * getTotalTravelers then returns 3 and getTotalTypes returns 2.
     */
    public Travelers(OrderPrice orderPrice) {
        //Add Adult ticket
        Traveler t = new Traveler();
        t.setType(TicketType.ADULT);
        t.setAmount(orderPrice.getNumberOfAdults());
        addTraveler(t);

        //Add Child over 12 ticket
        t = new Traveler();
        t.setType(TicketType.CHILD_OLD_OVER_12);
        t.setAmount(orderPrice.getNumberOfChildren());
        addTraveler(t);

        //Add Child under 12 ticket
        t = new Traveler();
        t.setType(TicketType.CHILD_YOUNG_UNDER_12);
        t.setAmount(orderPrice.getNumberOfChildrenUnder12());
        addTraveler(t);

        //Add Senior ticket
        t = new Traveler();
        t.setType(TicketType.SENIOR);
        t.setAmount(orderPrice.getNumberOfSeniors());
        addTraveler(t);
    }

    /* Parcable start */
    protected Travelers(Parcel in) {
        // Byte 0x01 means a list follows; any other value restores null, matching writeToParcel.
        if (in.readByte() == 0x01) {
            listTravelers = new ArrayList<Traveler>();
            // Traveler's class loader lets readList locate Traveler.CREATOR for each element.
            in.readList(listTravelers, Traveler.class.getClassLoader());
        } else {
            listTravelers = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (listTravelers == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listTravelers);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Travelers> CREATOR = new Creator<Travelers>() {
        @Override
        public Travelers createFromParcel(Parcel in) {
            return new Travelers(in);
        }

        @Override
        public Travelers[] newArray(int size) {
            return new Travelers[size];
        }
    };

    public List<Traveler> getListTravelers() {
        return listTravelers;
    }

    public void setListTravelers(List<Traveler> listTravelers) {
        this.listTravelers = listTravelers;
    }

    public int getTotalTravelers() {
        // A null or empty list counts as zero travelers instead of being iterated.
        if (listTravelers == null || listTravelers.size() == 0) {
            return 0;
        } else {
            int total = 0;
            for (Traveler t : listTravelers) {
                total += t.getAmount();
            }
            return total;
        }
    }

    //Returns how many different types there are of travelers selected
    public int getTotalTypes() {
        if (listTravelers == null || listTravelers.size() == 0) {
            return 0;
        } else {
            // This list serves as a set of types already counted.
            List<TicketType> types = new ArrayList<>();
            for (Traveler t : listTravelers) {
                // Entries with amount 0 are skipped, and a type in several entries counts once, so
                // two CUSTOM entries with different names give 1.
                if (t.getAmount() > 0 && !types.contains(t.getType())) {
                    types.add(t.getType());
                }
            }
            return types.size();
        }
    }

    /**
     * Appends without merging, so a second entry of the same type becomes a second row whose
     * amount getTotalTravelers also adds. Requires listTravelers to be non-null.
     */
    public void addTraveler(Traveler t) {
        listTravelers.add(t);
    }

    public void clearList() {
        listTravelers.clear();
    }

    public int getSize() {
        return listTravelers.size();
    }
}
