/*
 * Robolectric tests of the ticket screens. Each test builds a paid order through ServiceHandler
 * and TestSupport.stub(), then opens MainActivity, TicketHistoryActivity or
 * TicketHistoryTicketActivity. It then checks the texts, colours and started intents those screens
 * produce. paidOrder makes the same price-then-create request pair the app makes, with answer
 * turning each callback into a blocking wait. main starts MainActivity, dismisses the dialog shown
 * on resume and waits for the Buy tab's price, so tests call it after paidOrder and before reading
 * any tab. Trip is one shared instance, which paidOrder and the repurchase test both change and
 * read.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.Ticket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.restapi.Order;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.stubserver.StubOrder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    /**
     * The Robolectric application, used as the context for requests, preferences, intents and
     * colours.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Two adults and two bicycles from Aalborg Busterminal to Nytorv at the given time, priced and ordered as the Buy tab does, then paid. */
    private StubOrder paidOrder(Date time) {
        TestSupport.stub();
        Trip trip = Trip.getInstance();
        Travelers travelers = new Travelers();
        travelers.addTraveler(new Traveler(TicketType.ADULT, 2));
        Additions additions = new Additions();
        additions.addAddition(new Addition(TicketType.BIKE, 2));
        trip.setTravelers(travelers);
        trip.setAdditions(additions);
        trip.setDeparture(stop("Aalborg Busterminal", 9.9187, 57.0428));
        trip.setDestination(stop("Nytorv", 9.9226, 57.0479));
        trip.setTime(time);
        // This is true only when the time is not after the current clock. new Date() in the first
        // test gives true, while the next-day and next-year times give false.
        trip.setDepartNow(time.getTime() <= System.currentTimeMillis());
        ServiceHandler api = ServiceHandler.getInstance(app);
        // The request body is built from the Trip as it stands, so every setter above must run
        // first.
        OrderTicket ticket = OrderTicket.convertTrip(trip, app);
        // The price has to come back before the order is created, since the order request carries
        // the client GUID from this answer.
        OrderPrice price = answer(cb -> api.postGetPrice(ticket, cb));
        // The same GUID goes into preferences and onto the ticket, so the order is created under
        // the client the app has stored.
        new SharedPreferencesHandler(app).setClientGuid(price.getClientGuid());
        ticket.setClientGuid(price.getClientGuid());
        Order order = answer(cb -> api.postCreateOrder(ticket, cb));
        // Orders are keyed by the order id as a string, and the created order is looked up in
        // TestSupport.stub().orders, so both requests must have reached that backend.
        StubOrder paid = TestSupport.stub().orders.get("" + order.getOrderId());
        // This is set directly in the backend's state, so no payment flow runs here.
        paid.paid = true;
        // Only the stops are cleared, so a MainActivity opened afterwards does not find them set.
        // Travelers, additions and time stay on the shared Trip.
        trip.setDeparture(null);
        trip.setDestination(null);
        return paid;
    }

    /** 10:00 on a day next year on the other side of a summer time change from now, in Copenhagen. */
    private static Date otherSeason() {
        // Whether Copenhagen is on summer time now picks the month. In summer the result is 15
        // January next year, otherwise 15 July. Either way it is 10:00, with minutes, seconds and
        // nanoseconds cleared by truncatedTo.
        ZoneId copenhagen = ZoneId.of("Europe/Copenhagen");
        boolean summer = copenhagen.getRules().isDaylightSavings(Instant.now());
        return Date.from(ZonedDateTime.now(copenhagen).plusYears(1).withMonth(summer ? 1 : 7).withDayOfMonth(15)
                .withHour(10).truncatedTo(ChronoUnit.HOURS).toInstant());
    }

    /**
     * x gets the longitude and y the latitude, as in Nytorv's 9.9226, 57.0479.
     */
    private static LocationNT stop(String name, double x, double y) {
        LocationNT stop = new LocationNT();
        stop.setAddress(name);
        stop.setXCoord(x);
        stop.setYCoord(y);
        stop.setType(LocationNT.Type.STOP);
        return stop;
    }

    /**
     * Turns one asynchronous request into a blocking call: the callback stores the response body
     * and the method waits until a body is there. A failure throws AssertionError inside the
     * callback. A response with a null body cannot be told apart from no answer yet, so the wait
     * goes on.
     */
    private static <T> T answer(Consumer<Callback<T>> request) {
        // An AtomicReference, so a body set on the callback's thread is seen by the waiting
        // thread.
        AtomicReference<T> body = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                body.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                throw new AssertionError(t);
            }
        });
        TestSupport.waitFor(() -> body.get() != null);
        return body.get();
    }

    /**
     * A missing id gives a NullPointerException, and an id on a view that is not a TextView gives
     * a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The deprecation dialog shows on each resume (the date check stays in force); the tests go on behind it. */
    private static ActivityController<MainActivity> main(Intent intent) {
        TestSupport.stub();
        // setup() runs create, start, resume and visible, so the dialog is already shown when it
        // is looked up below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("")).dismiss();
        settle(main);
        return controller;
    }

    /** Waits for the Buy tab's price, so that no answer reaches a later test. */
    private static void settle(MainActivity main) {
        View progress = main.findViewById(R.id.view_buyButton_progressPurchaseRight);
        TestSupport.waitFor(() -> progress.getVisibility() != View.VISIBLE);
    }

    @Test
    public void ticketsTabShowsThePaidOrderAsOneTicket() {
        // Bought for now, so validity starts at the order's creation time rather than at a chosen
        // trip time.
        StubOrder order = paidOrder(new Date());
        MainActivity main = main(new Intent(app, MainActivity.class)).get();
        main.findViewById(R.id.navigation_tickets).performClick();
        View pager = main.findViewById(R.id.layoutViewPager);
        // The ticket page's field is awaited as well as the pager, since the assertions read that
        // page's views.
        TestSupport.waitFor(() -> pager.getVisibility() == View.VISIBLE && main.findViewById(R.id.itemTypeValue) != null);

        // Exactly one page: two adults and two bicycles on one order show as a single ticket.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pagerTickets)).getAdapter().getCount());
        assertEquals("2 Adult", text(main, R.id.itemTypeValue));
        assertEquals("2 Bicycle", text(main, R.id.itemAdditionValue));
        assertEquals("Aalborg Busterminal", text(main, R.id.itemFromValue));
        assertEquals("Nytorv", text(main, R.id.itemToValue));
        assertEquals("2", text(main, R.id.itemZonesValue));
        assertEquals("68.4 DKK", text(main, R.id.itemPriceValue));
        // Two zones last 75 minutes from the purchase
        SimpleDateFormat format = new SimpleDateFormat("d. MMMM yyyy, HH:mm", Locale.forLanguageTag("da-DK"));
        // Both sides use the same Danish pattern in the JVM's default zone. The end is
        // order.created plus 75 × 60,000 = 4,500,000 ms.
        assertEquals(format.format(new Date(order.created)), text(main, R.id.fragment_main_tickets_item_validity_from_date_value_text));
        assertEquals(format.format(new Date(order.created + 75 * 60_000)), text(main, R.id.fragment_main_tickets_item_validity_to_date_value_text));
        // Four capital hexadecimal characters, a dash and two digits, e.g. 3F0A-17.
        assertTrue(text(main, R.id.textPluscode).matches("[0-9A-F]{4}-\\d\\d"));
    }

    @Test
    public void aTicketBoughtBeforeASummerTimeChangeShowsTheTimesItIsValidAfterIt() {
        Date time = otherSeason();
        // The trip time is in the future, so departNow is false and validity starts at that time,
        // not at purchase.
        paidOrder(time);
        MainActivity main = main(new Intent(app, MainActivity.class)).get();
        main.findViewById(R.id.navigation_tickets).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.itemTypeValue) != null);
        SimpleDateFormat format = new SimpleDateFormat("d. MMMM yyyy, HH:mm", Locale.forLanguageTag("da-DK"));
        // With one formatter on both sides, a time shifted by the seasons' offset difference would
        // show as a wrong hour.
        assertEquals(format.format(time), text(main, R.id.fragment_main_tickets_item_validity_from_date_value_text));
        assertEquals(format.format(new Date(time.getTime() + 75 * 60_000)), text(main, R.id.fragment_main_tickets_item_validity_to_date_value_text));
    }

    @Test
    public void ticketsTabWithoutTicketsSaysSo() {
        // No paidOrder call comes first, so the tab must show its empty message and hide the
        // pager.
        MainActivity main = main(new Intent(app, MainActivity.class)).get();
        main.findViewById(R.id.navigation_tickets).performClick();
        View none = main.findViewById(R.id.textNoTickets);
        TestSupport.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layoutViewPager).getVisibility());
    }

    @Test
    public void historyListsTheOrderAndItsDetailBuysItAgain() {
        Date time = otherSeason();
        StubOrder order = paidOrder(time);
        // The list fills after setup returns, so the row count is awaited rather than read at
        // once.
        TicketHistoryActivity history = Robolectric.buildActivity(TicketHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recyclerFavourites);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertTrue(text(row, R.id.textTitle).startsWith("2 x "));
        assertEquals("68.4 DKK", text(row, R.id.textPrice));

        // A tap on the row reaches RecyclerTouchListener, which opens the order
        long now = SystemClock.uptimeMillis();
        // The centre of the row in the list's own coordinates, since getX and getY are relative to
        // the parent, which is the list.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // A down and an up at one point 50 ms apart, with no movement, so the gesture is a tap and
        // not a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The shadow records started activities instead of starting them, so the intent can be
        // inspected.
        Intent open = shadowOf(history).getNextStartedActivity();
        Ticket target = open.getParcelableExtra("TICKET_HISTORY_TARGET");
        assertEquals(order.id, target.getOrderId());
        // Bought now, valid in the other season: each time keeps its own offset
        assertEquals(time, target.getValidFrom());
        // Compared as epoch milliseconds, so no time zone enters. The gap is 75 × 60,000 =
        // 4,500,000 ms.
        assertEquals(time.getTime() + 75 * 60_000, target.getValidTo().getTime());
        // The bicycle row merged into the order keeps its quantity
        assertEquals(2, target.getAdditions().getListAdditions().get(0).getAmount());

        // Started with the very intent the history screen built, so it reads the extras checked
        // above.
        TicketHistoryTicketActivity detail = Robolectric.buildActivity(TicketHistoryTicketActivity.class, open).setup().get();
        View buyAgain = detail.findViewById(R.id.buttonBuyAgain);
        TestSupport.waitFor(() -> buyAgain.getVisibility() == View.VISIBLE && detail.findViewById(R.id.itemTypeValue) != null);
        assertEquals("2 Adult", text(detail, R.id.itemTypeValue));
        assertEquals("2 Bicycle", text(detail, R.id.itemAdditionValue));
        assertEquals("Nytorv", text(detail, R.id.itemToValue));

        buyAgain.performClick();
        // The click's intent is only recorded; it is fed to main() below.
        Intent again = shadowOf(detail).getNextStartedActivity();
        // The repurchase keeps the coordinates, so it buys to the destination rather than by zones
        assertEquals(9.9226, ((Ticket) again.getParcelableExtra("MAIN_REPURCHASE_TICKET")).getDestination().getXCoord(), 1e-9);
        // Building MainActivity from this intent must fill both stops of the Buy tab from the
        // ticket.
        MainActivity main = main(again).get();
        assertEquals("Aalborg Busterminal", text(main, R.id.setDepartureText).trim());
        assertEquals("Nytorv", text(main, R.id.setDestinationText).trim());
    }

    @Test
    public void aTicketNotYetValidShowsNoCodeAndItsEndInTheErrorColour() {
        // A bare Ticket with only the order id, so the detail screen has to fetch the rest itself.
        Ticket target = new Ticket();
        // 86,400,000 ms is 24 hours ahead, so the ticket is not yet valid when the screen opens.
        target.setOrderId(paidOrder(new Date(System.currentTimeMillis() + 86_400_000)).id);
        TicketHistoryTicketActivity detail = Robolectric.buildActivity(TicketHistoryTicketActivity.class,
                new Intent(app, TicketHistoryTicketActivity.class).putExtra("TICKET_HISTORY_TARGET", target)).setup().get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.itemTypeValue) != null);

        int dark = ContextCompat.getColor(app, R.color.dark), error = ContextCompat.getColor(app, R.color.colorTextError);
        int[] ids = {R.id.fragment_main_tickets_item_validity_from_date_label_text, R.id.fragment_main_tickets_item_validity_from_date_value_text,
                R.id.fragment_main_tickets_item_validity_to_date_label_text, R.id.fragment_main_tickets_item_validity_to_date_value_text};
        // Indexes 0 and 1 are the valid-from label and value, which stay dark. Indexes 2 and 3 are
        // the valid-to pair, which must be in the error colour.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(i < 2 ? dark : error, ((TextView) detail.findViewById(ids[i])).getCurrentTextColor());
        }
        assertEquals("", text(detail, R.id.textPluscode));
    }

    @Test
    public void aRepurchaseFillsTheTripOnceAndNotOnEveryResume() {
        Ticket ticket = new Ticket();
        ticket.setDeparture(stop("Aalborg Busterminal", 9.9187, 57.0428));
        ticket.setDestination(stop("Nytorv", 9.9226, 57.0479));
        // The extra is applied during setup, so the shared Trip already holds Nytorv when main
        // returns.
        ActivityController<MainActivity> controller = main(new Intent(app, MainActivity.class).putExtra("MAIN_REPURCHASE_TICKET", ticket));
        assertEquals("Nytorv", Trip.getInstance().getDestination().getAddress());

        Trip.getInstance().setDestination(stop("Vesterbro", 9.9151, 57.047));
        // A pause and resume must not apply the intent's ticket again; if it did, Nytorv would
        // come back.
        controller.pause().resume();
        settle(controller.get());
        assertEquals("Vesterbro", Trip.getInstance().getDestination().getAddress());
    }
}
