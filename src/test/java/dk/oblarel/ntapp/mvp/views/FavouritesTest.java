/*
 * Exercises the favourites tab of MainActivity, AddFavouriteActivity and the launcher shortcuts,
 * with the phone's location fixed at a cached stop. Each test starts with no stored favourites
 * file, so the list shows the three defaults unless a test first stores a Gym favourite. Screens
 * opened for a result are built from the started intent, and their answers are handed back with
 * receiveResult. Prices are read from the buy button once it shows the expected text, and messages
 * are checked through the snackbars TestSupport reports.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.general.NTApplication;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.storage.LocationNTList;

/** Jobs 20, 21 and 29: the favourites tab, adding and editing a favourite, and the launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
// A phone's height, so that every row of the list is on the screen below the deprecation banner
@Config(qualifiers = "h780dp")
public class FavouritesTest {
    /**
     * The application and its StorageHandler are shared by every test. setUp and saveGym write
     * through the handler before an activity is built.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final StorageHandler storage = StorageHandler.getInstance(app);

    @Before
    public void here() {
        TestSupport.stub();
        // The app caches the bus stops when it starts: start it again now that the stub answers
        ((NTApplication) app).onCreate();
        // Polls until the bus stop cache exists, so the maps below have markers to show.
        TestSupport.waitFor(() -> storage.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_BUSSTOPS") != null);
        // With the stored favourites removed, each test starts from the defaults Home, Work and
        // Education.
        storage.deleteFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_FAVOURITES.dat");
        // Location allowed in the intro; the phone stands at the stop Sulsted, 13 km north of the centre
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(57.1592);
        here.setLongitude(9.9752);
        // The fix is stamped with the current time and pushed to the location manager as a live
        // update.
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    private static MainActivity favouritesTab() {
        // Builds a new MainActivity on each call, so a second call, as in the restart check, reads
        // the stored file again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.passDeprecationDialog(main);
        main.findViewById(R.id.navigation_favourites).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerFavourites);
        // Waits until every item has a bound row on screen, which the tall screen qualifier
        // allows.
        TestSupport.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return main;
    }

    /** The names in the list, as shown. */
    private static List<String> names(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerFavourites);
        // names reads children by index, so it needs every row laid out first.
        TestSupport.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row carries its name either in itemName or, in the other row layout, in
            // itemNameCustom.
            TextView name = row.findViewById(R.id.itemName) != null ? row.findViewById(R.id.itemName) : row.findViewById(R.id.itemNameCustom);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static View row(MainActivity main, String name) {
        // The child at the name's position; rows and names share one order because names reads the
        // children in order.
        return ((RecyclerView) main.findViewById(R.id.recyclerFavourites)).getChildAt(names(main).indexOf(name));
    }

    private static GoogleMap map(AddFavouriteActivity add) {
        GoogleMap[] maps = new GoogleMap[1];
        ((MapView) add.findViewById(R.id.mapView)).getMapAsync(m -> maps[0] = m);
        // Waits for the asynchronous map and for at least one stop marker on it.
        TestSupport.waitFor(() -> maps[0] != null && !maps[0].getMarkers().isEmpty());
        return maps[0];
    }

    /** Accept on AddFavouriteActivity, its answer handed back to Main as Android does. */
    private static void accept(MainActivity main, IntentForResult opened, AddFavouriteActivity add) {
        add.findViewById(R.id.buttonAcceptMap).performClick();
        assertTrue(add.isFinishing());
        // The result goes to the original request's intent, which is how Android matches a result
        // to its request.
        shadowOf(main).receiveResult(opened.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestSupport.waitFor(() -> true);
    }

    private static String price(MainActivity main, String expected) {
        TextView price = main.findViewById(R.id.view_buyButton_textPurchaseRight);
        // Waits until the button is visible and shows exactly the expected text, so a price from
        // before the change is not read.
        TestSupport.waitFor(() -> price.getVisibility() == View.VISIBLE && price.getText().toString().equals(expected));
        return price.getText().toString();
    }

    private static boolean snackbar(Activity activity, int message) {
        return TestSupport.snackbars(activity).contains(activity.getString(message));
    }

    @Test
    public void gymAddedAtASearchedAddressIsListedAndKeptAfterARestart() {
        MainActivity main = favouritesTab();
        // With no stored file, only the three defaults show.
        assertEquals(List.of("Home", "Work", "Education"), names(main));

        main.findViewById(R.id.addFavourite).performClick();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddFavouriteActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Built from the started intent, so the screen sees the extras the add button put into it.
        AddFavouriteActivity add = Robolectric.buildActivity(AddFavouriteActivity.class, opened.intent).setup().get();
        // The map around the phone with the cached stop there
        assertTrue(map(add).getMarkers().stream().anyMatch(m -> m.getTitle().equals("Sulsted")));

        add.findViewById(R.id.textAddress).performClick();
        // The address field opens AddressActivity for a result; that screen is built from this
        // intent and its own answer is passed back.
        Intent search = shadowOf(add).getNextStartedActivityForResult().intent;
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, search).setup().get();
        ((EditText) address.findViewById(R.id.editSearch)).setText("Boulevarden 13");
        RecyclerView hits = address.findViewById(R.id.recyclerAddress);
        TestSupport.waitFor(() -> hits.getChildCount() > 0 && ((TextView) hits.getChildAt(0).findViewById(R.id.itemName))
                .getText().toString().startsWith("Boulevarden 13"));
        View hit = hits.getChildAt(0);
        float x = hit.getLeft() + 10, y = hit.getTop() + 10;
        // A down and an up at one point inside the first hit form a tap on it.
        hits.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        hits.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The search screen's own result code and intent go to the add screen, as Android would
        // deliver them.
        shadowOf(add).receiveResult(search, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        assertEquals("Boulevarden 13, 9000 Aalborg", ((TextView) add.findViewById(R.id.textAddress)).getText().toString());

        ((EditText) add.findViewById(R.id.textNameEdit)).setText("Gym");
        // Accepting with the name Gym appends it after the defaults.
        accept(main, opened, add);
        assertEquals(List.of("Home", "Work", "Education", "Gym"), names(main));

        // A new start reads the file
        MainActivity again = favouritesTab();
        assertEquals(List.of("Home", "Work", "Education", "Gym"), names(again));
        // The fourth stored entry is the new one, saved as a FAV with the searched address's
        // coordinates.
        LocationNT gym = storage.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_FAVOURITES").getLocationNTList().get(3);
        assertEquals("Boulevarden 13, 9000 Aalborg", gym.getAddress());
        assertEquals(LocationNT.Type.FAV, gym.getType());
        assertEquals(9.9203, gym.getXCoord(), 1e-9);
        assertEquals(57.0458, gym.getYCoord(), 1e-9);
    }

    private void saveGym() {
        LocationNT gym = new LocationNT();
        gym.setName("Gym");
        gym.setAddress("Boulevarden 13, 9000 Aalborg");
        gym.setType(LocationNT.Type.FAV);
        gym.setXCoord(9.9203);
        gym.setYCoord(57.0458);
        LocationNTList list = new LocationNTList();
        list.setLocationNTList(new ArrayList<>(List.of(gym)));
        // A file holding only Gym; the list then shows Gym first and the three defaults after it.
        storage.saveFile(LocationNTList.class, list, "CACHE_DIRECTORY", "FILE_FAVOURITES");
    }

    @Test
    public void usingAFavouritePricesTheTripFromHereAndDeletingItAsksFirst() {
        saveGym();
        MainActivity main = favouritesTab();
        assertEquals(List.of("Gym", "Home", "Work", "Education"), names(main));

        row(main, "Gym").findViewById(R.id.itemLayoutRow).performClick();
        // Tapping a favourite's row switches to the purchase tab and makes it the trip's
        // destination.
        assertEquals(R.id.navigation_purchase, main.mNavigation.getSelectedItemId());
        assertEquals("Gym", Trip.getInstance().getDestination().getName());
        // The departure is the phone location fixed in setUp.
        assertEquals(57.1592, Trip.getInstance().getDeparture().getYCoord(), 1e-9);
        // 13 km: three zones, 30 kr. less the app's 10 %
        assertEquals("27,-", price(main, "27,-"));
        assertTrue(((TextView) main.findViewById(R.id.setDestinationText)).getText().toString().startsWith("Gym"));

        main.findViewById(R.id.navigation_favourites).performClick();
        View gym = row(main, "Gym");
        gym.findViewById(R.id.itemEditCustom).performClick();
        // The edit button opens the row's settings.
        assertEquals(View.VISIBLE, gym.findViewById(R.id.itemSettingsLayoutCustom).getVisibility());
        // Bound again, as a recycled row is, the row starts closed
        RecyclerView list = main.findViewById(R.id.recyclerFavourites);
        // Binding position 0, Gym's, again on its own holder is what a recycled row goes through.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(gym), 0);
        assertEquals(View.GONE, gym.findViewById(R.id.itemSettingsLayoutCustom).getVisibility());
        gym.findViewById(R.id.itemSettingRemoveCustom).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation keeps all four rows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(4, names(main).size());
        gym.findViewById(R.id.itemSettingRemoveCustom).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes Gym from the list and from the file, which then holds the three
        // defaults.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Home", "Work", "Education"), names(main));
        assertEquals(3, storage.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_FAVOURITES").getLocationNTList().size());
    }

    @Test
    public void homeSetOnTheMapGetsAShortcutThatFillsTheTrip() {
        MainActivity main = favouritesTab();
        row(main, "Home").findViewById(R.id.itemEdit).performClick();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        AddFavouriteActivity add = Robolectric.buildActivity(AddFavouriteActivity.class, opened.intent).setup().get();
        // Home's name cannot be edited.
        assertFalse(add.findViewById(R.id.textNameEdit).isEnabled());
        // The locked name is white; the first opaque colour behind it is the toolbar's.
        View behind = add.findViewById(R.id.textNameEdit);
        // Walks up the parents until a view has a ColorDrawable background with an alpha above 0.
        while (!(behind.getBackground() instanceof ColorDrawable && ((ColorDrawable) behind.getBackground()).getAlpha() > 0)) {
            behind = (View) behind.getParent();
        }
        assertEquals(add.getColor(R.color.colorPrimary), ((ColorDrawable) behind.getBackground()).getColor());
        GoogleMap map = map(add);
        // The Sulsted marker sits where the phone stands, so Home gets the phone's coordinates.
        Marker stop = map.getMarkers().stream().filter(m -> m.getTitle().equals("Sulsted")).findFirst().get();
        map.click(stop);
        accept(main, opened, add);
        // The Home row now shows the stop's title as its address.
        assertEquals("Sulsted", ((TextView) row(main, "Home").findViewById(R.id.itemAddress)).getText().toString());

        // Saving Home with a place publishes a dynamic shortcut with the id shortcut_fav_home.
        ShortcutInfo home = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("shortcut_fav_home")).findFirst().get();
        // Cleared, so the destination read below can only come from the shortcut.
        Trip.getInstance().setDestination(null);
        MainActivity fromShortcut = Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup().get();
        TestSupport.passDeprecationDialog(fromShortcut);
        assertEquals(R.id.navigation_purchase, fromShortcut.mNavigation.getSelectedItemId());
        LocationNT destination = Trip.getInstance().getDestination();
        assertEquals("Home", destination.getName());
        assertEquals(9.9752, destination.getXCoord(), 1e-9);
        assertEquals(57.1592, destination.getYCoord(), 1e-9);
        // From the stop to itself: two zones, 24 kr. less 10 %
        price(fromShortcut, "21.6,-");
        // The test expects the SHORTCUT_HOME extra to be gone from the intent once the shortcut
        // has been handled.
        assertNull(fromShortcut.getIntent().getStringExtra("SHORTCUT_HOME"));
    }

    @Test
    public void anEditAnsweredAfterMainWasRecreatedChangesTheEditedFavourite() {
        saveGym();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.passDeprecationDialog(main);
        main.findViewById(R.id.navigation_favourites).performClick();
        // With Gym stored first, the stored order is Gym, Home, Work, Education, so Work is at
        // index 2 in the file.
        row(main, "Work").findViewById(R.id.itemEdit).performClick();
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The phone turns while the edit screen is open
        controller.recreate();
        // The favourite the edit request carried under EDIT_FAVOURITE, changed as the edit screen
        // would change it.
        LocationNT work = opened.intent.getParcelableExtra("EDIT_FAVOURITE");
        work.setAddress("Sulsted");
        // 7001 with RETURN_FAVOURITE is delivered to the recreated activity, as the edit screen's
        // answer.
        shadowOf(controller.get()).receiveResult(opened.intent, 7001, new Intent().putExtra("RETURN_FAVOURITE", work));
        List<LocationNT> saved = storage.readFile(LocationNTList.class, "CACHE_DIRECTORY", "FILE_FAVOURITES").getLocationNTList();
        // Gym at index 0 is untouched, and Work at index 2 carries the new address.
        assertEquals("Boulevarden 13, 9000 Aalborg", saved.get(0).getAddress());
        assertEquals("Sulsted", saved.get(2).getAddress());
    }

    @Test
    public void theHomeShortcutWithoutStoredFavouritesOpensTheBuyTab() {
        // Only the extra, with no stored favourites, so Home has no place to fill the trip with.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("SHORTCUT_HOME", "SHORTCUT_HOME")).setup().get();
        TestSupport.passDeprecationDialog(main);
        // The shortcut still lands on the Buy tab.
        assertEquals(R.id.navigation_purchase, main.mNavigation.getSelectedItemId());
    }

    @Test
    public void theTicketsShortcutOpensTheTicketsTab() {
        // The tickets shortcut is present with no favourite stored, and MainActivity is started
        // from its intent.
        ShortcutInfo tickets = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(s -> s.getId().equals("shortcut_tickets")).findFirst().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tickets.getIntent()).setup().get();
        TestSupport.passDeprecationDialog(main);
        assertEquals(R.id.navigation_tickets, main.mNavigation.getSelectedItemId());
        // The toolbar title follows the selected tab.
        assertEquals(main.getString(R.string.activity_main_tickets), ((TextView) main.findViewById(R.id.toolbarTitle)).getText().toString());
    }

    @Test
    public void aFavouriteWithoutAnAddressOnlyAsksForOne() {
        // Cleared, so any destination this tap sets would be seen.
        Trip.getInstance().setDestination(null);
        MainActivity main = favouritesTab();
        row(main, "Work").findViewById(R.id.itemLayoutRow).performClick();
        // A default favourite with no address only brings up a snackbar; the tab and the trip stay
        // as they were.
        TestSupport.waitFor(() -> snackbar(main, R.string.favourites_not_assigned));
        assertEquals(R.id.navigation_favourites, main.mNavigation.getSelectedItemId());
        assertNull(Trip.getInstance().getDestination());
    }

    @Test
    public void aFavouriteWithoutANameIsNotSaved() {
        // Built without an intent, so no favourite is passed in for editing.
        AddFavouriteActivity add = Robolectric.buildActivity(AddFavouriteActivity.class).setup().get();
        // A place is chosen by tapping the first marker, so only the missing name can stop the
        // save.
        map(add).click(map(add).getMarkers().get(0));
        // The user taps the name field and leaves it empty
        View name = add.findViewById(R.id.textNameEdit);
        name.requestFocus();
        // Robolectric's getCurrentFocus answers from its own record, which requestFocus does not fill
        shadowOf(add).setCurrentFocus(name);
        add.findViewById(R.id.buttonAcceptMap).performClick();
        // The screen is not finishing, so Accept refused to save.
        assertFalse(add.isFinishing());
        TestSupport.waitFor(() -> snackbar(add, R.string.favourites_error_no_name));
    }
}
