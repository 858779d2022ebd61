/*
 * Holds LocationNT objects read from or written to the "LocationList" key as a JSON array.
 * LocationList uses the same key but expects a single object there, so each class fits a different
 * response shape.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.oblarel.ntapp.models.LocationNT;

import java.util.List;

/**
 * Wrapper class around a list of LocationNT stored under the "LocationList" key.
 */
public class LocationNTList {

    @Expose
    @SerializedName("LocationList")
    private List<LocationNT> locationList;

    public LocationNTList() {
    }

    /**
     * Stores the given list reference, so later changes made through the caller's list are visible
     * here.
     */
    public LocationNTList(List<LocationNT> locationList) {
        this.locationList = locationList;
    }

    public List<LocationNT> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<LocationNT> locationList) {
        this.locationList = locationList;
    }
}
