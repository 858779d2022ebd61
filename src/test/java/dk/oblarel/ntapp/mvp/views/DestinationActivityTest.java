/*
 * Tests DestinationActivity's two tabs. The zone list returns a tapped row as a zone count. On the
 * map tab, an address from the search screen becomes the destination once Accept is pressed. Both
 * tests read the returned intent through the activity's shadow under result code 3001. The map
 * test sets and then clears the shared Trip's destination, to show that the result does not come
 * from the trip.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Trip;

@RunWith(RobolectricTestRunner.class)
public class DestinationActivityTest {

    @Test
    public void threeZonesAreReturned() {
        DestinationActivity activity = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        ListView zones = activity.findViewById(R.id.listZones);
        // Position 1 is the second row, which stands for 3 zones because the list starts at 2.
        zones.performItemClick(zones.getChildAt(1), 1, 1);

        assertEquals(3001, shadowOf(activity).getResultCode());
        // 0 is the fallback if RETURN_ZONES were missing, and it would fail the assertion.
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("RETURN_ZONES", 0));
    }

    @Test
    public void theMapTabReturnsTheAddressFoundBySearch() {
        // Location allowed earlier (the intro asks): a pending permission request would take the
        // fragment's next activity result here, where no one answers it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationNT stop = new LocationNT();
        stop.setAddress("Nytorv");
        stop.setType(LocationNT.Type.STOP);
        // A stop already in the shared Trip, so the screen opens with a destination in place.
        Trip.getInstance().setDestination(stop);
        DestinationActivity activity = Robolectric.buildActivity(DestinationActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 moves the pager to the map page; idle lets its fragment finish setting
        // up before the address field is tapped.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.textAddress).performClick();
        // The address field starts AddressActivity for a result, and the test answers in that
        // screen's place with its code 4001.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), search.getComponent().getClassName());
        LocationNT address = new LocationNT();
        address.setAddress("Boulevarden 13, 9000 Aalborg");
        address.setXCoord(9.9203);
        address.setYCoord(57.0458);
        address.setType(LocationNT.Type.ADR);
        shadowOf(activity).receiveResult(search, 4001, new Intent().putExtra("RETURN_ADDRESS", address));
        // Not accepted yet: the trip keeps its destination
        assertEquals("Nytorv", Trip.getInstance().getDestination().getAddress());
        // Cleared, so the destination returned below must come from the address the screen picked,
        // not from the trip.
        Trip.getInstance().setDestination(null);
        activity.findViewById(R.id.buttonAcceptMap).performClick();

        assertEquals(3001, shadowOf(activity).getResultCode());
        LocationNT destination = shadowOf(activity).getResultIntent().getParcelableExtra("RETURN_DESTINATION");
        assertEquals(address.getAddress(), destination.getAddress());
        assertEquals(9.9203, destination.getXCoord(), 1e-9);
        assertEquals(57.0458, destination.getYCoord(), 1e-9);
        assertEquals(LocationNT.Type.ADR, destination.getType());
    }
}
