/*
 * Tests add-on tickets bought from the add-on menu screen. open clicks a menu row, keeps the
 * for-result intent in opened and builds SingleAdditionActivity from it. buy waits for the price
 * the stub returns, presses the buy button, picks a payment method in the dialog and hands back
 * the screen that opens next. Each order is found in the stub by the last path segment of the
 * payment URL. The MobilePay test then passes result codes from the add-on back to the menu.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.stubserver.BackendStub;
import dk.oblarel.ntapp.stubserver.StubOrder;

/** Add-on tickets from the add-on menu screen, priced at the stub and paid through PaymentDialog. */
@RunWith(RobolectricTestRunner.class)
public class AddOnTicketTest {
    private final BackendStub stub = TestSupport.stub();
    /**
     * Built anew for each test, since JUnit makes a fresh instance of the class per test method.
     */
    private final SeparateAdditionActivity menu = Robolectric.buildActivity(SeparateAdditionActivity.class).setup().get();
    /**
     * Set by open; the rotation and result tests reuse its intent.
     */
    private IntentForResult opened;

    /** Opens the add-on, waits for its price and pays with the given dialog button; returns the next screen. */
    private IntentForResult buy(SingleAdditionActivity addOn, int buyButton, int method) {
        View buy = addOn.findViewById(buyButton);
        TextView price = buy.findViewById(R.id.view_buyButton_textPurchaseRight);
        // The price label is only visible and filled once the stub has answered, and only then is
        // the button enabled.
        TestSupport.waitFor(() -> price.getVisibility() == View.VISIBLE && price.getText().length() > 0);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // The payment dialog is a fragment added under the empty tag; the wait covers its commit
        // on the looper.
        TestSupport.waitFor(() -> addOn.getFragmentManager().findFragmentByTag("") != null);
        addOn.getFragmentManager().findFragmentByTag("").getView().findViewById(method).performClick();
        TestSupport.waitFor(() -> shadowOf(addOn).peekNextStartedActivityForResult() != null);
        return shadowOf(addOn).getNextStartedActivityForResult();
    }

    private SingleAdditionActivity open(int row) {
        menu.findViewById(row).performClick();
        opened = shadowOf(menu).getNextStartedActivityForResult();
        // The menu opens every add-on screen with request code 12000.
        assertEquals(12000, opened.requestCode);
        return Robolectric.buildActivity(SingleAdditionActivity.class, opened.intent).setup().get();
    }

    private StubOrder order(String url) {
        // Takes the text after the last slash. For example, ".../orders/abc" looks up order "abc".
        return stub.orders.get(url.substring(url.lastIndexOf('/') + 1));
    }

    @Test
    public void bicycleTicketIsPricedAndOrderedAtThatPrice() {
        SingleAdditionActivity addOn = open(R.id.layoutBicycle);
        // One press and the order carries two bicycles, so the count starts at one.
        addOn.findViewById(R.id.buttonBicyclePlus).performClick();
        IntentForResult page = buy(addOn, R.id.fragment_single_bicycle_buybutton, R.id.paymentCard);

        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        StubOrder order = order(page.intent.getStringExtra("QUICKPAY_URL"));
        assertEquals(2, order.ticket.get("bikeTicketQuantity").getAsInt());
        // Two bicycles over two zones: 2 x 14 kr. less the app's 10 %
        assertEquals(25.2, order.price, 0.001);
        // The button shows the same discounted price in the form "25.2,-".
        assertEquals("25.2,-", ((TextView) addOn.findViewById(R.id.view_buyButton_textPurchaseRight)).getText().toString());
    }

    @Test
    public void dogTicketToTheCurrentLocationWithoutAPositionKeepsItsScreenOnRotation() {
        open(R.id.layoutDog);
        // recreate() stands in for a rotation; the screen must come back with just one fragment in
        // R.id.content, not a second copy.
        ActivityController<SingleAdditionActivity> rotated = Robolectric.buildActivity(SingleAdditionActivity.class, opened.intent).setup().recreate();
        SingleAdditionActivity addOn = rotated.get();
        assertEquals(1, addOn.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());

        // The destination screen answers with the current location, and the phone has no position
        addOn.findViewById(R.id.layoutDestination).performClick();
        LocationNT here = new LocationNT();
        here.setName(addOn.getString(R.string.address_location_current));
        // 3001 is the destination screen's result code; the name alone marks the current location,
        // with no coordinates.
        shadowOf(addOn).receiveResult(shadowOf(addOn).getNextStartedActivityForResult().intent, 3001, new Intent().putExtra("RETURN_DESTINATION", here));
        assertEquals(here.getName(), ((TextView) addOn.findViewById(R.id.setDestinationText)).getText().toString());
    }

    @Test
    public void dogTicketPaidByMobilePayIsReportedToTheMenu() {
        SingleAdditionActivity addOn = open(R.id.layoutDog);
        IntentForResult app = buy(addOn, R.id.fragment_single_dog_buybutton, R.id.paymentMobilePay);
        // MobilePay leaves the app through a VIEW intent under request code 8000, and its data URL
        // ends in the order id.
        assertEquals(8000, app.requestCode);
        assertEquals(Intent.ACTION_VIEW, app.intent.getAction());
        StubOrder order = order(app.intent.getDataString());
        assertEquals(1, order.ticket.get("dogTicketQuantity").getAsInt());

        // Marked paid at the stub before the app returns, so the add-on's check after the result
        // finds the order paid.
        order.paid = true;
        shadowOf(addOn).receiveResult(app.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(addOn::isFinishing);
        // The add-on reports a paid ticket to the menu with 12001.
        assertEquals(12001, shadowOf(addOn).getResultCode());

        // The menu answers 12001 by finishing with 11001 for whatever opened it.
        shadowOf(menu).receiveResult(opened.intent, 12001, null);
        assertTrue(menu.isFinishing());
        assertEquals(11001, shadowOf(menu).getResultCode());
    }
}
