package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stop from the journey planner's location search. Unlike CoordLocation it carries a stop id and
 * no type. x is longitude and y latitude, both as integer strings in millionths of a degree.
 */
public class StopLocation {

    @Expose
    @SerializedName("id")
    private String stopId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("x")
    private String x;
    @Expose
    @SerializedName("y")
    private String y;

    public String getStopId() {
        return stopId;
    }

    public String getName() {
        return name;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }
}
