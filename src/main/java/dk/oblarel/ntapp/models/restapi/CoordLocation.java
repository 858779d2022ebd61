/*
 * Coordinate location parsed by Gson from keys x, y, name and type, with x and y kept as strings.
 * The accessors for x and y are named XCoord and YCoord, while the JSON keys stay short.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.models.LocationNT;

public class CoordLocation {

    //The API uses different syntax for coordlocation <-> stoplocation

    @Expose
    @SerializedName("x")
    private String x;
    @Expose
    @SerializedName("y")
    private String y;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Gson matches the JSON value to a LocationNT.Type constant by name or by that constant's
     * serialized name.
     */
    @Expose
    @SerializedName("type")
    private LocationNT.Type type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the raw string; no numeric parsing happens here.
     */
    public String getXCoord() {
        return x;
    }

    public void setXCoord(String xCoord) {
        this.x = xCoord;
    }

    public String getYCoord() {
        return y;
    }

    public void setYCoord(String yCoord) {
        this.y = yCoord;
    }

    public LocationNT.Type getType() {
        return type;
    }

    public void setType(LocationNT.Type type) {
        this.type = type;
    }
}
