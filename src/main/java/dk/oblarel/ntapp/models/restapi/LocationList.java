/*
 * Gson target for a response whose top level holds one object under the key "LocationList"; the
 * getter returns that parsed object, or null when the key is absent.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class is just a wrapper around LocationListElement.
 */

public class LocationList {

    @Expose
    @SerializedName("LocationList")
    private LocationListElement locationList;

    public LocationListElement getLocationList() {
        return locationList;
    }

    public void setLocationList(LocationListElement locationList) {
        this.locationList = locationList;
    }
}
