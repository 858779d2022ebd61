package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.general.NTApplication;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.storage.LocationNTList;

@RunWith(RobolectricTestRunner.class)
public class DepartureActivityTest {

    @Test
    public void aTappedBusStopIsReturnedAsTheDeparture() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.stub();
        // The app caches the bus stops when it starts: start it again now that the stub answers
        ((NTApplication) app).onCreate();
        TestSupport.waitFor(() -> StorageHandler.getInstance(app).readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS") != null);
        // As the Buy tab leaves the trip when no place is known yet
        LocationNT current = new LocationNT();
        current.setName(app.getString(R.string.address_location_current));
        Trip.getInstance().setDeparture(current);

        DepartureActivity activity = Robolectric.buildActivity(DepartureActivity.class).setup().get();
        GoogleMap[] maps = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> maps[0] = m);
        TestSupport.waitFor(() -> maps[0] != null && !maps[0].getMarkers().isEmpty());
        GoogleMap map = maps[0];
        LatLngBounds screen = map.getProjection().getVisibleRegion().latLngBounds;
        List<Marker> stops = map.getMarkers();
        for (Marker m : stops) {
            assertTrue(m.getTitle(), screen.contains(m.getPosition()) && m.isVisible());
        }
        Marker stop = stops.get(0);
        map.click(stop);
        activity.findViewById(R.id.buttonAcceptMap).performClick();

        ShadowActivity result = shadowOf(activity);
        assertEquals(5001, result.getResultCode());
        LocationNT departure = result.getResultIntent().getParcelableExtra("RETURN_DEPARTURE");
        assertEquals(stop.getTitle(), departure.getAddress());
        assertEquals(LocationNT.Type.STOP, departure.getType());
        // Back in the app's order: x longitude, y latitude
        assertEquals(stop.getPosition().longitude, departure.getXCoord(), 1e-9);
        assertEquals(stop.getPosition().latitude, departure.getYCoord(), 1e-9);

        // Zoomed out below 14 no stop shows
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(stop.getPosition(), 12));
        TestSupport.waitFor(() -> map.getMarkers().stream().noneMatch(Marker::isVisible));
    }
}
