/*
 * Exercises MainActivity's Buy tab end to end. It taps the rows that start the ticket type,
 * additions and destination screens, builds those screens from the started intents and hands their
 * results back as Android would. Expected prices are computed from tariff.json in the stub
 * server's data directory, so they follow that file rather than fixed numbers. setUp resets the
 * shared Trip, stores a 1990 birthday and fixes a GPS location. For each sub-screen, launch,
 * screen and back must run in that order, because launch pauses and stops the main activity that
 * back restarts.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.restapi.BaseTicket;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;

/** The Buy tab against the stub: price, travellers, additions, time and the deep link. */
@RunWith(RobolectricTestRunner.class)
public class BuyTabTest {
    /**
     * Read once when the class loads. If the file cannot be read, json throws
     * IllegalStateException, which fails every test of the class.
     */
    private static final JsonObject TARIFF = json("tariff.json").getAsJsonObject();
    /**
     * Keys into a zone row's prices object: assertPrice looks them up as the strings "1", "7" and
     * "10".
     */
    private static final int ADULT = 1, BIKE = 7, SENIOR = 10;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open. launch and back drive its lifecycle, and text and loading read from the
     * activity it holds.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TestSupport.stub();
        // The Trip singleton outlives a test here; a new process starts without zones.
        Trip.getInstance().setZones(0);
        // The default birthday; a test may store another before opening the activity, as the
        // senior test does.
        birthday("01-01-1990");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(9.9226);
        here.setLatitude(57.0479);
        // A last known GPS fix, whose longitude the senior test expects as the departure's x
        // coordinate.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void onOpenTheStoredBirthdaysTravellerIsPricedFromTheCurrentLocation() {
        birthday("15-06-1950");
        // A plain launch without a link, so the departure comes from the location fixed in setUp.
        open(new Intent(app, MainActivity.class));
        // Two zones with no destination chosen, and the 1950 birthday prices one senior.
        assertPrice(2, SENIOR, 1);
        assertEquals("1 x " + app.getString(R.string.ticket_type_elder), text(R.id.setTicketTypeText));
        assertEquals(app.getString(R.string.address_location_current), text(R.id.setDepartureText).trim());
        assertEquals(9.9226, Trip.getInstance().getDeparture().getXCoord(), 1e-9);
    }

    @Test
    public void twoAdultsAChildAndABicycleCostTheTariffForTheChosenZones() {
        open(new Intent(app, MainActivity.class));
        // Tab 1 holds the plus buttons for several travellers; accepting there finishes the screen
        // for back.
        Activity types = screen(launch(R.id.layoutTicketType), TicketTypeActivity.class);
        ((TabLayout) types.findViewById(R.id.tabs)).getTabAt(1).select();
        click(types, R.id.buttonAdultPlus);
        click(types, R.id.buttonChildYoungPlus);
        click(types, R.id.buttonAcceptMultiple);
        back(types);

        Activity additions = screen(launch(R.id.layoutAdditions), AdditionsActivity.class);
        additions.findViewById(R.id.bicycleSelector).findViewById(R.id.view_plusminus_selector_plus_button).performClick();
        click(additions, R.id.buttonAcceptAdditions);
        back(additions);

        Activity destination = screen(launch(R.id.layoutDestination), DestinationActivity.class);
        ListView zones = destination.findViewById(R.id.listZones);
        // Zone rows start at two: position 0 is 2 zones, 1 is 3 zones and 2 is 4 zones, as the
        // destination test also finds for position 1.
        assertEquals("4 " + app.getString(R.string.main_purchase_to_zones), zones.getItemAtPosition(2));
        // performItemClick calls the list's item listener with the row's view, its position and an
        // id equal to the position.
        zones.performItemClick(zones.getChildAt(2), 2, 2);
        back(destination);

        // The child under 12 rides free with the adults, and the stub says so
        assertPrice(4, ADULT, 2, BIKE, 1);
        // The count text includes the free child: the one starting adult plus one more, and one
        // child, make 3, with "s" appended for the plural.
        assertEquals("3 x " + app.getString(R.string.ticket_type_traveler) + "s", text(R.id.setTicketTypeText));
        // The expected text is the tariff file's messages.under12Free.en entry, so a change to
        // that text there is followed here.
        TestSupport.waitFor(() -> TestSupport.snackbars(main.get()).contains(TARIFF.getAsJsonObject("messages").getAsJsonObject("under12Free").get("en").getAsString()));
        assertTrue(((View) main.get().findViewById(R.id.imageBicycle)).isShown());
        // Messages for a view no longer on a screen, as a closed fragment's, show nothing and don't crash
        NTSnackbarHelper.handleAndShowMessages(main.get(), Collections.singletonList((HashMap) new HashMap<>(Map.of("message", "late"))), new View(app));
    }

    @Test
    public void aSeniorChosenInTheSingleTabIsPricedAndMarkedWhenReopened() {
        open(new Intent(app, MainActivity.class));
        Activity types = screen(launch(R.id.layoutTicketType), TicketTypeActivity.class);
        click(types, R.id.radioElder);
        click(types, R.id.buttonAcceptSingle);
        // The single tab's accept returns a Travelers parcel under RETURN_TICKET_TYPE holding
        // exactly one senior.
        Travelers chosen = shadowOf(types).getResultIntent().getParcelableExtra("RETURN_TICKET_TYPE");
        assertEquals(1, chosen.getTotalTravelers());
        assertEquals(TicketType.SENIOR, chosen.getListTravelers().get(0).getType());
        back(types);
        // Handed back to the Buy tab, the one senior is priced at the default two zones.
        assertPrice(2, SENIOR, 1);

        // The priced trip lists every type, adults first with 0; the one senior is what is marked
        types = screen(launch(R.id.layoutTicketType), TicketTypeActivity.class);
        assertTrue(((RadioButton) types.findViewById(R.id.radioElder)).isChecked());
        assertFalse(((RadioButton) types.findViewById(R.id.radioAdult)).isChecked());
    }

    @Test
    public void aTimeTomorrowIsShownAndSentUntilResetToNow() {
        open(new Intent(app, MainActivity.class));
        // Tomorrow at 10:15:00 local time. The milliseconds are left as they are, and neither the
        // minute display nor the UTC format below shows them.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 15);
        when.set(Calendar.SECOND, 0);

        click(main.get(), R.id.layoutTimePicker);
        // The date dialog is a framework fragment, so it is found through getFragmentManager under
        // the tag DATEPICKER.
        DatePickerDialog date = (DatePickerDialog) main.get().getFragmentManager().findFragmentByTag("DATEPICKER");
        // Picking the day and pressing OK is what opens the time dialog; idle lets the looper run
        // until that dialog is added.
        date.onDayOfMonthSelected(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) main.get().getFragmentManager().findFragmentByTag("TIMEPICKER");
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(10, 15));
        time.getDialog().findViewById(R.id.mdtp_ok).performClick();

        // Compared with the chosen time in the Danish form the danish helper builds.
        assertEquals(danish(when.getTime()), text(R.id.setTimeText));
        // The progress indicator is up right after the time changes, so a new price request has
        // started; assertPrice then waits for it to clear.
        assertTrue(loading());
        assertPrice(2, ADULT, 1);
        // convertTrip builds the order from the shared Trip, so this reads what would be sent
        // rather than what is shown.
        BaseTicket sent = OrderTicket.convertTrip(Trip.getInstance(), app).getBaseTicket();
        assertFalse(sent.isAddedAsNow());
        // The start time goes out in UTC in ISO form without milliseconds. For example, 10:15
        // local at UTC+2 becomes 08:15:00Z.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(utc.format(when.getTime()), sent.getTicketStartTime());

        // Reset brings back the default text, starts another price request and marks the order as
        // departing now.
        main.get().findViewById(R.id.imageResetTime).performClick();
        assertEquals(app.getString(R.string.main_purchase_time_default), text(R.id.setTimeText));
        assertTrue(loading());
        assertPrice(2, ADULT, 1);
        assertTrue(OrderTicket.convertTrip(Trip.getInstance(), app).getBaseTicket().isAddedAsNow());
    }

    @Test
    public void aLinkWithTwoStopNamesFillsBothEndsAndPricesTheTrip() {
        // This link uses the query keys fra and til, and the later link test uses from and to;
        // each is expected to fill both ends.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ntapp://trip?fra=Nibe%20Busterminal&til=Hals%20Havn"));
        // Resolving through the package manager checks that the manifest routes the link to
        // MainActivity before the test opens it.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        // setClassName makes the intent explicit, so exactly this activity is built from it with
        // the link's data.
        open(link.setClassName(app, target.activityInfo.name));
        waitForEnds("Nibe Busterminal", "Hals Havn");

        // stop returns {x, y}, that is {longitude, latitude}, so index 1 is the latitude the
        // formula needs in radians.
        double[] from = stop("Nibe Busterminal"), to = stop("Hals Havn");
        double p1 = Math.toRadians(from[1]), p2 = Math.toRadians(to[1]);
        // Haversine distance: 12742 is twice a 6371 km Earth radius, multiplied by the arcsine of
        // the square root of the half-angle terms.
        double km = 12742 * Math.asin(Math.sqrt(Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(to[0] - from[0]) / 2), 2)));
        // Zones are the distance divided by kmPerZone, rounded up and kept between minZones and
        // maxZones. For example, 12.3 km at 5 km per zone gives ceil(2.46) = 3 before the clamp.
        int zones = Math.max(TARIFF.get("minZones").getAsInt(),
                Math.min(TARIFF.get("maxZones").getAsInt(), (int) Math.ceil(km / TARIFF.get("kmPerZone").getAsDouble())));
        assertPrice(zones, ADULT, 1);
    }

    @Test
    public void aLinkTimeLessThanTwoMinutesAheadDepartsNow() {
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        // 90 seconds ahead falls under the two-minute bound and 180 seconds falls above it. The
        // times carry no zone and are formatted in the JVM's default zone.
        Date soon = new Date(System.currentTimeMillis() + 90_000), later = new Date(System.currentTimeMillis() + 180_000);

        open(new Intent(Intent.ACTION_VIEW, Uri.parse("ntapp://trip?from=Nytorv&to=Gammeltorv&date=" + form.format(soon))));
        // Under two minutes ahead the link's time is dropped: the default text shows and the trip
        // departs now.
        assertEquals(app.getString(R.string.main_purchase_time_default), text(R.id.setTimeText));
        assertTrue(Trip.getInstance().getDepartNow());
        waitForEnds("Nytorv", "Gammeltorv");
        // The first activity is torn down before the second link opens a new one, since open
        // replaces main.
        main.pause().stop().destroy();

        open(new Intent(Intent.ACTION_VIEW, Uri.parse("ntapp://trip?from=Nytorv&to=Gammeltorv&date=" + form.format(later))));
        // Three minutes ahead the link's time is kept and shown in Danish.
        assertEquals(danish(later), text(R.id.setTimeText));
        assertFalse(Trip.getInstance().getDepartNow());
        waitForEnds("Nytorv", "Gammeltorv");
    }

    @Test
    public void withoutALocationTheUserIsToldAndTheZonesArePriced() {
        // Overrides the grant from setUp, so the fixed location is not used.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(new Intent(app, MainActivity.class));
        // Still priced at the default two zones for one adult, without a departure taken from the
        // location.
        assertPrice(2, ADULT, 1);
        TestSupport.waitFor(() -> TestSupport.snackbars(main.get()).contains(app.getString(R.string.main_purchase_no_location)));
    }

    // ---- the app as the user drives it

    private void open(Intent intent) {
        // setup() runs create, start and resume; the deprecation dialog that resume shows is then
        // passed so the tab can be tapped.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.passDeprecationDialog(main.get());
    }

    /** Taps a Buy tab row; the screen it starts covers the tab. */
    private Intent launch(int row) {
        click(main.get(), row);
        // peek leaves the intent queued, so back can take it with getNextStartedActivity and match
        // the result to its request.
        Intent started = shadowOf(main.get()).peekNextStartedActivity();
        // The started screen covers the tab, so the main activity is paused and stopped as Android
        // would do.
        main.pause().stop();
        return started;
    }

    private <T extends Activity> T screen(Intent started, Class<T> type) {
        // Fails unless the tap started the expected screen, then builds that screen from the same
        // intent with its extras.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private void back(Activity screen) {
        // Only a screen that has called finish has a result to hand back.
        assertTrue(screen.isFinishing());
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).getNextStartedActivity(),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // restart and resume undo launch's pause and stop. Each resume shows the deprecation
        // dialog again, so it is passed once more.
        main.restart().resume();
        TestSupport.passDeprecationDialog(main.get());
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A disabled view would ignore the click, so the assertion catches a row that is not
        // ready.
        assertTrue(view.isEnabled());
        view.performClick();
        // Runs the main looper's queued tasks, so work posted by the click is done before the next
        // step.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private boolean loading() {
        // The spinner on the buy button, visible while a price request is running.
        return main.get().findViewById(R.id.view_buyButton_progressPurchaseRight).getVisibility() == View.VISIBLE;
    }

    private void waitForEnds(String departure, String destination) {
        // startsWith because the shown text may carry more after the stop name; the price must
        // also have settled.
        TestSupport.waitFor(() -> text(R.id.setDepartureText).startsWith(departure)
                && text(R.id.setDestinationText).startsWith(destination) && !loading());
    }

    /** The button shows the stub's app price: the zone row's prices less the app discount. */
    private void assertPrice(int zones, int... typeAndCount) {
        // Stays null, and the lookup below throws, if no row matches the zone count.
        JsonObject prices = null;
        for (JsonElement row : TARIFF.getAsJsonArray("zones")) {
            if (row.getAsJsonObject().get("zones").getAsInt() == zones) prices = row.getAsJsonObject().getAsJsonObject("prices");
        }
        double discount = TARIFF.getAsJsonObject("discountPercent").get("app").getAsDouble(), total = 0;
        for (int i = 0; i < typeAndCount.length; i += 2) {
            // Each type's price times its count, less the discount, is rounded to two decimals and
            // then summed. For example, 24 for one traveller at 10 % gives round(24 × 1 × 90) /
            // 100 = 21.6.
            total += Math.round(prices.get("" + typeAndCount[i]).getAsDouble() * typeAndCount[i + 1] * (100 - discount)) / 100.0;
        }
        // Waits for any running request, so the button shows the settled price.
        TestSupport.waitFor(() -> !loading());
        // The button shows the amount with ",-" appended, for example "21.6,-", which is stripped
        // before parsing.
        assertEquals(total, Double.parseDouble(text(R.id.view_buyButton_textPurchaseRight).replace(",-", "")), 0.001);
    }

    private static String danish(Date date) {
        // Danish month names, as the app shows a chosen time; for example, 16 May at 10:15 reads
        // "16. maj, 10:15".
        return new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK")).format(date);
    }

    private void birthday(String date) {
        // Stored as a day-month-year string in FILE_BIRTHDAY, which the Buy tab reads when it
        // opens, as the senior test shows.
        StorageHandler.getInstance(app).saveFile(String.class, date, "CACHE_DIRECTORY", "FILE_BIRTHDAY");
    }

    private static double[] stop(String name) {
        // Searched by exact name in busstops.json; a missing name fails the test with that name as
        // the message.
        for (JsonElement e : json("busstops.json").getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("name").getAsString().equals(name)) return new double[]{s.get("x").getAsDouble(), s.get("y").getAsDouble()};
        }
        throw new AssertionError(name);
    }

    private static JsonElement json(String file) {
        try {
            // The path is relative to the directory the tests run in, and the file is decoded as
            // UTF-8.
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data", file)), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
