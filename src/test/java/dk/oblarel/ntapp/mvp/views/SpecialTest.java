/*
 * Tests the special ticket screens (events, the excursion ticket and the travel pass) by building
 * each activity directly or from the intent its parent started. Prices come from the stub backend,
 * and the tests go through the buy button and PaymentDialog. The order the stub records is then
 * checked for its price and ticket fields. Every test runs with the default time zone set to
 * Copenhagen. Sent start times are UTC strings, which danish converts back to the text the time
 * row shows, so the sent moment can be compared with what was displayed. Results from pickers and
 * chooser screens are delivered by hand through receiveResult, in the order a device would deliver
 * them.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.mvp.views.dialogs.InformationFullDialog;
import dk.oblarel.ntapp.mvp.views.dialogs.PaymentDialog;
import dk.oblarel.ntapp.stubserver.BackendStub;

/**
 * Events, event tickets, the excursion ticket and the travel pass, from SpecialActivity as the menu
 * starts it, priced by the stub (app prices are 10 % off) and offered in PaymentDialog. The phone
 * is in Denmark, as the app's time handling expects.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {
    /**
     * Field initializers run in textual order before the instance initializer, so this captures
     * the phone's real zone before it is replaced by Copenhagen.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * JUnit makes a new instance for each test, so each test gets the stub from its own call.
     */
    private final BackendStub stub = TestSupport.stub();
    private final Application app = RuntimeEnvironment.getApplication();
    private SpecialActivity special;

    {
        // Runs for every test, before any activity is built, so the app formats and computes times
        // in Danish time unless a test changes the zone itself.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
    }

    @After
    public void restoreZone() {
        // Puts the captured zone back so other test classes in the same JVM do not inherit
        // Copenhagen or UTC.
        TimeZone.setDefault(zone);
    }

    /** Taps a card of SpecialActivity and opens the screen it started. */
    private SpecialHandlerActivity open(int card, int requestCode) {
        // A new SpecialActivity is built on each call and stored in the special field, so the
        // field always holds the most recently built parent.
        special = Robolectric.buildActivity(SpecialActivity.class).setup().get();
        special.findViewById(card).performClick();
        IntentForResult started = shadowOf(special).getNextStartedActivityForResult();
        // The request code identifies which card was tapped, for example 15000 for events and
        // 14000 for the excursion.
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(SpecialHandlerActivity.class, started.intent).setup().get();
    }

    private PurchaseSpecialActivity event(int id) {
        // Builds the purchase screen directly with an event id, the same extra the events list
        // sends, without going through the list.
        Intent intent = new Intent(app, PurchaseSpecialActivity.class).putExtra("TICKET_TYPE_ADDITIONAL_TICKET", id);
        return Robolectric.buildActivity(PurchaseSpecialActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void price(Activity a, int buyButton, String price) {
        // The price text sits inside the buy button's own layout, so it is looked up under that
        // button rather than the whole screen.
        TextView t = a.findViewById(buyButton).findViewById(R.id.view_buyButton_textPurchaseRight);
        // Waits for both visibility and exact text, since the price is loaded from the stub and
        // the label is only shown afterwards, for example "40.5,-".
        TestSupport.waitFor(() -> t.getVisibility() == View.VISIBLE && t.getText().toString().equals(price));
    }

    /** Buy, then card in PaymentDialog at the shown price; returns the ticket of the stub's order. */
    private JsonObject payByCard(Activity a, int buyButton, String price) {
        a.findViewById(buyButton).performClick();
        // Runs pending main-thread work so the PaymentDialog fragment is attached and has a view
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((PaymentDialog) a.getFragmentManager().findFragmentByTag("")).getView();
        // startsWith is used because the dialog's price text can carry more than the bare number,
        // such as the currency.
        assertTrue(text(dialog, R.id.paymentPrice).startsWith(price));
        dialog.findViewById(R.id.paymentCard).performClick();
        // Card payment starts an activity for a result once the stub has created the order, which
        // happens asynchronously.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        String url = shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("QUICKPAY_URL");
        // The greedy pattern removes everything up to and including the last slash, so a path
        // ending in "orders/42" gives the order key "42". The order's price must match the shown
        // one within 0.001.
        assertEquals(Double.parseDouble(price), stub.orders.get(url.replaceAll(".*/", "")).price, 0.001);
        return stub.orders.get(url.replaceAll(".*/", "")).ticket;
    }

    /**
     * The same lookup for views, used on list rows and dialog content where no Activity is at
     * hand.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsListShowsTheStubsEventsAndOpensTheTappedOne() {
        // Registers Picasso's content provider, which Picasso relies on to initialise itself, so
        // images can load under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SpecialHandlerActivity events = open(R.id.layoutEvent, 15000);
        assertEquals(app.getString(R.string.special_event_title), text(events, R.id.toolbarTitle));
        RecyclerView list = events.findViewById(R.id.recyclerAddress);
        // The fourth event's sale has ended, so the stub leaves it out
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Koncert i Karolinelund", text(list.getChildAt(0), R.id.itemName));
        assertEquals("Bus i alle zoner på karnevalsdagene.", text(list.getChildAt(1), R.id.itemDescription));
        assertEquals("Julemarked", text(list.getChildAt(2), R.id.itemName));
        ImageView image = list.getChildAt(0).findViewById(R.id.list_item_event_list_background_imageview);
        // Each round advances the main looper by 100 ms so delayed image callbacks can run, until
        // the first row's image is set.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });

        list.getChildAt(1).performClick();
        IntentForResult buy = shadowOf(events).getNextStartedActivityForResult();
        // Tapping the second row starts PurchaseSpecialActivity for a result with request code
        // 13000, passing that event's id 2.
        assertEquals(13000, buy.requestCode);
        assertEquals(PurchaseSpecialActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(2, buy.intent.getIntExtra("TICKET_TYPE_ADDITIONAL_TICKET", 0));
    }

    @Test
    public void eventForOneAdultAndTwoChildrenIsPricedAndOrderedAtItsFixedStart() {
        PurchaseSpecialActivity buy = event(1);
        // One adult by default: 45 kr. less 10 % gives 40.5.
        price(buy, R.id.fragment_main_purchase_buybutton, "40.5,-");
        assertEquals("1 x Voksen", text(buy, R.id.setTicketTypeText));
        // The start is predetermined: the time row shows it and opens no picker
        String start = text(buy, R.id.setTimeText);
        assertTrue(start, start.endsWith(", 17:00"));
        buy.findViewById(R.id.layoutTimePicker).performClick();
        // No DATEPICKER fragment means the tap on the time row opened nothing.
        assertNull(buy.getFragmentManager().findFragmentByTag("DATEPICKER"));

        buy.findViewById(R.id.layoutTicketType).performClick();
        IntentForResult opened = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(2000, opened.requestCode);
        // The chooser gets a parcelled copy, as on a device, so it cannot change the purchase
        // screen's own objects.
        CustomTicketTypeActivity types = Robolectric.buildActivity(CustomTicketTypeActivity.class, parcelled(opened.intent)).setup().get();
        RecyclerView rows = types.findViewById(R.id.recyclerTicketType);
        // Three ticket type rows are expected; the second is the child row used below.
        TestSupport.waitFor(() -> rows.getChildCount() == 3);
        assertEquals("Barn", text(rows.getChildAt(1), R.id.cttTicketType));
        View plus = rows.getChildAt(1).findViewById(R.id.view_plusminus_selector_plus_button);
        plus.performClick();
        plus.performClick();
        // One adult plus the two children added gives 3 travellers.
        assertEquals("3", text(types, R.id.textTotalTravelers));
        types.findViewById(R.id.buttonAcceptMultiple).performClick();
        assertTrue(types.isFinishing());
        // The result goes back to the purchase screen with the chooser's own result code, again as
        // a parcelled copy.
        shadowOf(buy).receiveResult(opened.intent, shadowOf(types).getResultCode(), parcelled(shadowOf(types).getResultIntent()));

        // 45 + 2 x 25 kr. less 10 %
        price(buy, R.id.fragment_main_purchase_buybutton, "85.5,-");
        assertEquals("3 x travellers", text(buy, R.id.setTicketTypeText));
        JsonObject sent = payByCard(buy, R.id.fragment_main_purchase_buybutton, "85.5").getAsJsonObject("eventTickets");
        // Quantities follow the row order: 1 adult, 2 children and 0 for the third row.
        assertEquals("[\"1\",\"2\",\"0\"]", sent.get("quantities").toString());
        // A fixed start is never sent as "now".
        assertFalse(sent.get("addedAsNow").getAsBoolean());
        // Converting the sent UTC time back to Danish display must give exactly the start the time
        // row showed.
        assertEquals(start, danish(sent.get("ticketStartTime").getAsString()));
    }

    @Test
    public void onAPhoneOutsideDenmarkTheFixedStartIsSentAsTheEventsTime() {
        // Set after the instance initializer, so this test alone builds and pays on a phone in
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PurchaseSpecialActivity buy = event(1);
        price(buy, R.id.fragment_main_purchase_buybutton, "40.5,-");
        JsonObject sent = payByCard(buy, R.id.fragment_main_purchase_buybutton, "40.5").getAsJsonObject("eventTickets");
        // Switched back before converting, so danish renders the sent moment in Danish time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
        String start = danish(sent.get("ticketStartTime").getAsString());
        // Had the app built the start in the phone's UTC zone, the Danish reading would be shifted
        // by the zone offset and would not end at 17:00.
        assertTrue(start, start.endsWith(", 17:00"));
    }

    @Test
    public void aChosenTimeOnAValidityDayIsSentAsThatMomentUntilResetToNow() throws Exception {
        PurchaseSpecialActivity buy = event(2);
        price(buy, R.id.fragment_main_purchase_buybutton, "36,-");
        buy.findViewById(R.id.layoutTimePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) buy.getFragmentManager().findFragmentByTag("DATEPICKER");
        // Only the event's three validity days can be chosen; take the second, at 14:30
        assertEquals(3, date.getSelectableDays().length);
        Calendar day = date.getSelectableDays()[1];
        // Selects the day as a tap on the calendar would, then confirms; confirming opens the time
        // picker next.
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) buy.getFragmentManager().findFragmentByTag("TIMEPICKER");
        ((RadialPickerLayout) time.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(14, 30));
        // The hands are set to 14:30 on the radial layout itself before OK is pressed.
        time.getDialog().findViewById(R.id.mdtp_ok).performClick();

        String chosen = text(buy, R.id.setTimeText);
        // The row shows the chosen day of the month first and the chosen time last, in the "d.
        // MMMM, HH:mm" form that danish also produces.
        assertTrue(chosen, chosen.startsWith(day.get(Calendar.DAY_OF_MONTH) + ". ") && chosen.endsWith(", 14:30"));
        price(buy, R.id.fragment_main_purchase_buybutton, "36,-");
        JsonObject sent = payByCard(buy, R.id.fragment_main_purchase_buybutton, "36").getAsJsonObject("eventTickets");
        assertEquals(1, sent.get("standardQuantity").getAsInt());
        assertFalse(sent.get("addedAsNow").getAsBoolean());
        // The sent UTC moment must convert back to exactly the chosen day and time.
        assertEquals(chosen, danish(sent.get("ticketStartTime").getAsString()));

        // Resetting brings back the default label, and the next order from the same screen is sent
        // as "now".
        buy.findViewById(R.id.imageResetTime).performClick();
        assertEquals(app.getString(R.string.main_purchase_time_default), text(buy, R.id.setTimeText));
        price(buy, R.id.fragment_main_purchase_buybutton, "36,-");
        assertTrue(payByCard(buy, R.id.fragment_main_purchase_buybutton, "36").getAsJsonObject("eventTickets").get("addedAsNow").getAsBoolean());
    }

    @Test
    public void eventNotYetOnSaleShowsItsSaleWindowAndNoBuyButton() {
        PurchaseSpecialActivity buy = event(3);
        // The sale-window text appears only once the event's data has loaded.
        TestSupport.waitFor(() -> buy.findViewById(R.id.txtEventPurchasable).getVisibility() == View.VISIBLE);
        assertTrue(text(buy, R.id.txtEventPurchasable).startsWith("On sale from "));
        assertTrue(text(buy, R.id.setTimeText).endsWith(", 10:00"));
        // With the sale not yet open, the buy button is removed from the layout, not only
        // disabled.
        assertEquals(View.GONE, buy.findViewById(R.id.fragment_main_purchase_buybutton).getVisibility());
    }

    @Test
    public void excursionForTwoIsPricedAndOrdered() {
        SpecialHandlerActivity excursion = open(R.id.layoutExcursion, 14000);
        assertEquals(app.getString(R.string.special_excursion_title), text(excursion, R.id.toolbarTitle));
        excursion.findViewById(R.id.buttonInformation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The information dialog's body must be the excursion description string.
        View info = ((InformationFullDialog) excursion.getFragmentManager().findFragmentByTag("")).getView();
        assertEquals(app.getString(R.string.special_excursion_info_desc), text(info, R.id.textBody));
        info.findViewById(R.id.buttonClose).performClick();
        // Lets the dismissal finish before the buy button is used.
        shadowOf(Looper.getMainLooper()).idle();

        int button = R.id.fragment_special_excursion_purchase_buybutton;
        // One ticket: 90 kr. less 10 % gives 81.
        price(excursion, button, "81,-");
        View plus = excursion.findViewById(R.id.view_plusminus_selector_plus_button);
        plus.performClick();
        // After one tap the plus button is disabled, so two is the highest quantity on this
        // screen.
        assertFalse(plus.isEnabled());
        // 2 x 90 kr. less 10 %
        price(excursion, button, "162,-");
        // The stub's order records the quantity of 2 that was chosen.
        assertEquals(2, payByCard(excursion, button, "162").getAsJsonObject("excursionTicket").get("quantity").getAsInt());
    }

    @Test
    public void travelPassScreenTakesDateHoursAndTravellers() {
        // Starts the handler directly with the extra that selects the travel pass screen.
        Intent intent = new Intent(app, SpecialHandlerActivity.class).putExtra("START_SPECIAL", "SPECIAL_TRAVEL");
        // Turned, the screen keeps one travel pass page
        SpecialHandlerActivity pass = Robolectric.buildActivity(SpecialHandlerActivity.class, intent).setup().recreate().get();
        // After recreating, exactly one fragment fills the content container, so recreation does
        // not add a second page on top of the restored one.
        assertEquals(1, pass.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());
        assertEquals(app.getString(R.string.special_travel_title), text(pass, R.id.toolbarTitle));
        assertTrue(((RadioButton) pass.findViewById(R.id.buttonOptionOne)).isChecked());
        pass.findViewById(R.id.buttonOptionThree).performClick();
        // The options form one group, so checking option three unchecks option one.
        assertFalse(((RadioButton) pass.findViewById(R.id.buttonOptionOne)).isChecked());

        pass.findViewById(R.id.layoutTimePicker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) pass.getFragmentManager().findFragmentByTag("DATEPICKER");
        // Two days ahead in the default zone, which is Copenhagen for this test.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        // The travel pass row shows only the date in Danish, with no time.
        assertEquals(new SimpleDateFormat("d. MMMM", Locale.forLanguageTag("da-DK")).format(day.getTime()), text(pass, R.id.setTimeText));
        pass.findViewById(R.id.imageResetTime).performClick();
        assertEquals(app.getString(R.string.special_travel_time_default), text(pass, R.id.setTimeText));

        pass.findViewById(R.id.layoutTicketType).performClick();
        IntentForResult opened = shadowOf(pass).getNextStartedActivityForResult();
        assertEquals(TicketTypeActivity.class.getName(), opened.intent.getComponent().getClassName());
        Travelers travelers = new Travelers();
        travelers.addTraveler(new Traveler(TicketType.ADULT, 2));
        travelers.addTraveler(new Traveler(TicketType.CHILD_YOUNG_UNDER_12, 1));
        // Delivers what TicketTypeActivity would return, with result code 2001 and a Travelers
        // object under RETURN_TICKET_TYPE: 2 adults and 1 child make 3.
        shadowOf(pass).receiveResult(opened.intent, 2001, new Intent().putExtra("RETURN_TICKET_TYPE", travelers));
        assertEquals("3 x " + app.getString(R.string.ticket_type_traveler), text(pass, R.id.setTicketTypeText));
    }

    /** The intent as another activity gets it on a device: a copy, not the sender's objects. */
    private static Intent parcelled(Intent intent) {
        // Writing and reading back through a Parcel gives the receiver new objects, like a
        // cross-process delivery.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to its start after writing, or reading would begin at the end
        // of the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** A sent UTC start time as the time row shows it on a Danish phone. */
    private static String danish(String utc) {
        try {
            // The root locale keeps parsing independent of the phone's language. The 'Z' is only a
            // literal, so UTC is set explicitly on the next line.
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Formats in the current default zone, which callers keep at Copenhagen, giving for
            // example "3. december, 17:00".
            return new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK")).format(in.parse(utc));
        } catch (java.text.ParseException e) {
            // An unparsable time fails the test as an assertion rather than as a checked exception
            // the tests would have to declare.
            throw new AssertionError(e);
        }
    }
}
