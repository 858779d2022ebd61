/*
 * Drives DepartureActivity's map once the application has cached the bus stops. The test checks
 * that every stop marker is on screen and visible, that a tapped stop is returned, and that
 * zooming out hides the stops. It then reopens the screen on an address to see how a searched
 * address and a tapped stop interact. The shared Trip singleton carries the departure into each
 * build of the activity, and AddressActivity's answers are handed in with receiveResult as Android
 * would.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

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
        // Polls until the cached stop file can be read, since the stops arrive in the background.
        TestSupport.waitFor(() -> StorageHandler.getInstance(app).readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS") != null);
        // As the Buy tab leaves the trip when no place is known yet
        LocationNT current = new LocationNT();
        current.setName(app.getString(R.string.address_location_current));
        Trip.getInstance().setDeparture(current);

        DepartureActivity activity = Robolectric.buildActivity(DepartureActivity.class).setup().get();
        // A one-slot array lets the callback hand the map out, as a lambda can only capture
        // effectively final locals. It is reused for the second map below.
        GoogleMap[] maps = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> maps[0] = m);
        // The map and its markers come asynchronously; once markers are present, the stops have
        // been drawn.
        TestSupport.waitFor(() -> maps[0] != null && !maps[0].getMarkers().isEmpty());
        GoogleMap map = maps[0];
        // The visible region is taken once, so every marker must lie inside the first camera view.
        LatLngBounds screen = map.getProjection().getVisibleRegion().latLngBounds;
        List<Marker> stops = map.getMarkers();
        for (Marker m : stops) {
            assertTrue(m.getTitle(), screen.contains(m.getPosition()) && m.isVisible());
        }
        Marker stop = stops.get(0);
        // map.click selects the marker as a user's tap would, before Accept is pressed.
        map.click(stop);
        activity.findViewById(R.id.buttonAcceptMap).performClick();

        ShadowActivity result = shadowOf(activity);
        // 5001 is the code this screen answers with, and the departure travels under
        // RETURN_DEPARTURE.
        assertEquals(5001, result.getResultCode());
        LocationNT departure = result.getResultIntent().getParcelableExtra("RETURN_DEPARTURE");
        // The marker's title becomes the departure's address, and its type is a stop.
        assertEquals(stop.getTitle(), departure.getAddress());
        assertEquals(LocationNT.Type.STOP, departure.getType());
        // Back in the app's order: x longitude, y latitude
        assertEquals(stop.getPosition().longitude, departure.getXCoord(), 1e-9);
        assertEquals(stop.getPosition().latitude, departure.getYCoord(), 1e-9);

        // Zoomed out below 14 no stop shows
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(stop.getPosition(), 12));
        TestSupport.waitFor(() -> map.getMarkers().stream().noneMatch(Marker::isVisible));

        // Opened again on an address: a searched one is kept only once accepted, and as an address
        LocationNT algade = new LocationNT();
        algade.setAddress("Algade 21, 9000 Aalborg");
        algade.setXCoord(9.9213);
        algade.setYCoord(57.0481);
        algade.setType(LocationNT.Type.ADR);
        Trip.getInstance().setDeparture(algade);
        // With location allowed, no permission request is open when the search result is delivered
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DepartureActivity again = Robolectric.buildActivity(DepartureActivity.class).setup().get();
        ((MapView) again.findViewById(R.id.mapView)).getMapAsync(m -> maps[0] = m);
        // Waits for a map other than the first one, so the markers found belong to the new screen.
        TestSupport.waitFor(() -> maps[0] != map && !maps[0].getMarkers().isEmpty());
        LocationNT address = new LocationNT();
        address.setAddress("Boulevarden 13, 9000 Aalborg");
        address.setXCoord(9.9203);
        address.setYCoord(57.0458);
        address.setType(LocationNT.Type.ADR);
        again.findViewById(R.id.textAddress).performClick();
        // The search screen's answer under its code 4001, delivered to the request that the
        // address tap started.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, 4001, new Intent().putExtra("RETURN_ADDRESS", address));
        // Before Accept, the trip still holds Algade rather than the searched address.
        assertEquals("Algade 21, 9000 Aalborg", Trip.getInstance().getDeparture().getAddress());

        // A stop is tapped first and an address picked after it; Accept then returns the later
        // choice, an address.
        maps[0].click(maps[0].getMarkers().get(0));
        again.findViewById(R.id.textAddress).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, 4001, new Intent().putExtra("RETURN_ADDRESS", address));
        again.findViewById(R.id.buttonAcceptMap).performClick();
        assertEquals(LocationNT.Type.ADR, ((LocationNT) shadowOf(again).getResultIntent().getParcelableExtra("RETURN_DEPARTURE")).getType());
    }
}
