/*
 * The presenter's loadLocations takes search text and answers the view through showLocations with
 * a list or through errorLocations.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.LocationNT;

import java.util.List;

public interface AddressContract {

    interface View {

        void showLocations(List<LocationNT> locations);
        void errorLocations();
    }

    interface Presenter {

        void loadLocations(String text);
    }
}
