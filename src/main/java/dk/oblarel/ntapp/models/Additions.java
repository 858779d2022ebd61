/*
 * Wraps a mutable list of Addition entries with helpers to add, clear, count entries and total
 * their amounts, and carries the list through a Parcel. setListAdditions can replace the list or
 * set it to null. Apart from the getter, every helper then needs a non-null list; only the parcel
 * methods handle null.
 */
package dk.oblarel.ntapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Additions implements Parcelable {
    private List<Addition> listAdditions;

    public Additions() {
        listAdditions = new ArrayList<>();
    }

    public List<Addition> getListAdditions() {
        return listAdditions;
    }

    public void setListAdditions(List<Addition> listAdditions) {
        this.listAdditions = listAdditions;
    }

    /**
     * Sums amounts rather than counting entries: entries with amounts 2 and 1 give 3, while
     * getSize gives 2; an empty list gives 0.
     */
    public int getTotalAdditions() {
        int count = 0;
        for (Addition a : listAdditions) {
            count += a.getAmount();
        }
        return count;
    }

    public void addAddition(Addition addition) {
        listAdditions.add(addition);
    }

    public void clearList() {
        listAdditions.clear();
    }

    public int getSize() {
        return listAdditions.size();
    }

    protected Additions(Parcel in) {
        // A leading presence byte, 0x01 for a list and 0x00 for null, lets a null list survive the
        // round trip.
        if (in.readByte() == 0x01) {
            listAdditions = new ArrayList<Addition>();
            in.readList(listAdditions, Addition.class.getClassLoader());
        } else {
            listAdditions = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (listAdditions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listAdditions);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Additions> CREATOR = new Parcelable.Creator<Additions>() {
        @Override
        public Additions createFromParcel(Parcel in) {
            return new Additions(in);
        }

        @Override
        public Additions[] newArray(int size) {
            return new Additions[size];
        }
    };
}
