/*
 * Drives AddressActivity from stored favourite, recent and current-location files. Each test
 * writes the files through the handler, builds the activity and then counts the list's items. The
 * first test also types a search and taps the first hit with raw touch events. It then checks both
 * the result the activity returns and the recents file the activity rewrites.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.storage.LocationNTList;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {
    /**
     * The save helper writes through this handler, and the first test reads the rewritten recents
     * back through the same one.
     */
    private final StorageHandler storage = StorageHandler.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Stores one LocationNTList under CACHE_DIRECTORY with one entry per address, all of the given
     * type. For example, save("FILE_RECENT", REC, "R1", "R2") writes two REC entries.
     */
    private void save(String file, LocationNT.Type type, String... addresses) {
        List<LocationNT> list = new ArrayList<>();
        for (String a : addresses) {
            LocationNT l = new LocationNT();
            l.setAddress(a);
            l.setType(type);
            list.add(l);
        }
        LocationNTList saved = new LocationNTList();
        saved.setLocationNTList(list);
        storage.saveFile(LocationNTList.class, saved, "CACHE_DIRECTORY", file);
    }

    @Test
    public void aSearchedStopIsListedAndReturnedAndHeadsTheRecents() {
        TestSupport.stub();
        save("FILE_FAVOURITES", LocationNT.Type.HOME, "Algade 21, 9000 Aalborg");
        save("FILE_RECENT", LocationNT.Type.REC, "R1", "R2", "R3", "R4", "R5");
        // setup() runs the activity through create, start and resume, so the list has been filled
        // from the files written above before it is read.
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerAddress);
        // Current location, the favourite, the recents
        assertEquals(7, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.editSearch)).setText("Nytorv");
        // The search answer arrives asynchronously, so the test polls until the first row exists
        // and shows the typed stop rather than the earlier contents.
        TestSupport.waitFor(() -> list.getChildCount() > 0
                && "Nytorv".equals(((TextView) list.getChildAt(0).findViewById(R.id.itemName)).getText().toString()));
        View row = list.getChildAt(0);
        // A down and an up 50 ms apart at one point, 10 px inside the first row, make a tap on
        // that row. The events go to the RecyclerView, not straight to a row's click listener.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        // 4001 is the code this screen answers with; the departure and destination tests hand
        // address results back under the same code.
        assertEquals(4001, shadowOf(activity).getResultCode());
        LocationNT stop = shadowOf(activity).getResultIntent().getParcelableExtra("RETURN_ADDRESS");
        assertEquals("Nytorv", stop.getAddress());
        assertEquals(LocationNT.Type.STOP, stop.getType());
        assertEquals(9.9226, stop.getXCoord(), 1e-9);
        assertEquals(57.0479, stop.getYCoord(), 1e-9);
        List<String> recents = new ArrayList<>();
        for (LocationNT l : storage.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_RECENT").getLocationNTList()) {
            recents.add(l.getAddress());
        }
        // Five recents went in. The picked stop is put first and the list still holds five, so R5,
        // the last one, drops off.
        assertEquals(List.of("Nytorv", "R1", "R2", "R3", "R4"), recents);
    }

    @Test
    public void aStoredCurrentLocationFileWithoutAListIsLeftOut() {
        // An empty LocationNTList, with no list set, saved under the current-location file name.
        storage.saveFile(LocationNTList.class, new LocationNTList(), "CACHE_DIRECTORY", "FILE_CURRENT_ADDRESS");
        save("FILE_FAVOURITES", LocationNT.Type.HOME, "Algade 21, 9000 Aalborg");
        save("FILE_RECENT", LocationNT.Type.REC, "R1");
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        // Only the favourite and the one recent are listed, with no row for the current-location
        // file.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerAddress)).getAdapter().getItemCount());
        // Removes the stored current-location file, named here with its .dat ending.
        storage.deleteFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_CURRENT_ADDRESS.dat");
    }
}
