/*
 * Describes a place for trip planning: a stop id, address, custom name, x and y coordinates, a
 * kind from the Type enum, a timestamp and an altitude. Gson maps it to JSON keys such as id, name
 * and x. The Parcelable methods move it between Android components in a fixed field order. It also
 * converts an Android Location into this form and picks a drawable for each kind.
 */
package dk.oblarel.ntapp.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.R;

public class LocationNT implements Parcelable {
    @SerializedName("id")
    @Expose
    private String stopId;
    /**
     * The JSON key name fills address, while the key custom-name fills the name field.
     */
    @SerializedName("name")
    @Expose
    private String address;
    @SerializedName("custom-name")
    @Expose
    private String name;
    /**
     * x holds longitude and y latitude, as locationToNT assigns them.
     */
    @SerializedName("x")
    @Expose
    private double xCoord;
    @SerializedName("y")
    @Expose
    private double yCoord;
    @SerializedName("type")
    @Expose
    private Type type;
    @SerializedName("time")
    @Expose
    private long time;
    /**
     * Altitude has no accessor and is set only through JSON or a Parcel.
     */
    @SerializedName("altitude")
    @Expose
    private double altitude;

    public enum Type {
        STOP,
        POI,
        ADR,
        HOME,
        WORK,
        EDU,
        FAV,
        REC,
        USER,
    }

    public LocationNT() {
    }

    /**
     * The source must be non-null, since its fields are read directly.
     */
    public LocationNT(LocationNT location) {
        stopId = location.stopId;
        name = location.name;
        address = location.address;
        xCoord = location.xCoord;
        yCoord = location.yCoord;
        time = location.time;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getXCoord() {
        return xCoord;
    }

    public void setXCoord(double xCoord) {
        this.xCoord = xCoord;
    }

    public double getYCoord() {
        return yCoord;
    }

    public void setYCoord(double yCoord) {
        this.yCoord = yCoord;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    protected LocationNT(Parcel in) {
        stopId = in.readString();
        name = in.readString();
        address = in.readString();
        xCoord = in.readDouble();
        yCoord = in.readDouble();
        // valueOf throws IllegalArgumentException for a name that is not a Type constant;
        // writeToParcel always writes a constant name here, never null.
        type = Type.valueOf(in.readString());
        time = in.readLong();
        altitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stopId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(xCoord);
        dest.writeDouble(yCoord);
        // A null type is written as STOP, so such an object reads back with type STOP.
        if (type != null) {
            dest.writeString(type.name());
        } else {
            // Write a default type
            dest.writeString(Type.STOP.name());
        }
        dest.writeLong(time);
        dest.writeDouble(altitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LocationNT> CREATOR = new Parcelable.Creator<LocationNT>() {
        @Override
        public LocationNT createFromParcel(Parcel in) {
            return new LocationNT(in);
        }

        @Override
        public LocationNT[] newArray(int size) {
            return new LocationNT[size];
        }
    };

    /**
     * Builds a new object and ignores this one; latitude goes to y and longitude to x, while the
     * stop id, names, type and altitude stay unset.
     */
    public LocationNT locationToNT(Location location) {
        LocationNT locationNT = new LocationNT();
        locationNT.setYCoord(location.getLatitude());
        locationNT.setXCoord(location.getLongitude());
        locationNT.setTime(location.getTime());
        return locationNT;
    }

    /**
     * Maps each kind to an icon, with POI as the fallback; a null type makes the switch throw
     * NullPointerException.
     */
    public int getTypeImage(LocationNT.Type type) {
        switch (type) {
            case POI:
                return R.drawable.ic_type_poi;
            case STOP:
                return R.drawable.ic_type_address;
            case ADR:
                return R.drawable.ic_type_home_green;
            case REC:
                return R.drawable.ic_type_recent;
            case HOME:
                return R.drawable.ic_type_home;
            case WORK:
                return R.drawable.ic_type_work;
            case EDU:
                return R.drawable.ic_type_education;
            case FAV:
                return R.drawable.ic_type_favourite;
            case USER:
                return R.drawable.ic_type_user;
            default:
                return R.drawable.ic_type_poi;
        }
    }
}
