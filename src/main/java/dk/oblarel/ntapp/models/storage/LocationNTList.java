/*
 * Holds a list of LocationNT values on a BaseModel subclass; the list starts null and the getter
 * and setter pass the same reference in and out.
 */
package dk.oblarel.ntapp.models.storage;

import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.base.BaseModel;

import java.util.List;

public class LocationNTList extends BaseModel {

    private List<LocationNT> locationNTList;

    public List<LocationNT> getLocationNTList() {
        return locationNTList;
    }

    public void setLocationNTList(List<LocationNT> locationNTList) {
        this.locationNTList = locationNTList;
    }
}
