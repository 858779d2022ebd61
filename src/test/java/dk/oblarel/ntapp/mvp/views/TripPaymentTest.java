/*
 * Robolectric tests of the Buy tab's payment flow. openBuyTab opens MainActivity and records the
 * button's price. pay clicks through the payment dialog to one method and returns the activity the
 * app starts for a result. The StubOrder is found from the URL the app opens, and its paid flag
 * steers what the app's status checks see. Results go back to MainActivity by hand through its
 * shadow. Waits use either TestSupport.waitFor or idleFor, which moves the main looper's clock
 * along with real time.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.mvp.views.dialogs.DeprecationDialog;
import dk.oblarel.ntapp.mvp.views.dialogs.PaymentDialog;
import dk.oblarel.ntapp.stubserver.BackendStub;
import dk.oblarel.ntapp.stubserver.StubOrder;

/** Paying the Buy tab's trip by card and by MobilePay, with the stub's billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripPaymentTest {
    /**
     * Set per test instance before openBuyTab builds the activity; the tests read and change its
     * orders.
     */
    private final BackendStub stub = TestSupport.stub();
    private MainActivity main;
    private String price;

    @Before
    public void openBuyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the activity posted during setup, so the dialog is there when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog(DeprecationDialog.class));
        // Kept exactly as the button shows it, with any ",-" suffix, for the checks in pay and
        // payByCard.
        price = priceOnButton();
    }

    private String priceOnButton() {
        TextView text = main.findViewById(R.id.view_buyButton_textPurchaseRight);
        TestSupport.waitFor(() -> text.getVisibility() == View.VISIBLE && text.getText().length() > 0);
        return text.getText().toString();
    }

    private Fragment dialog(Class<?> type) {
        // Gives the first attached fragment of the class, or null when there is none.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    /** Buy button, then the dialog's card or MobilePay button; returns the screen the app opens. */
    private IntentForResult pay(int method) {
        main.findViewById(R.id.fragment_main_purchase_buybutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = dialog(PaymentDialog.class).getView();
        // The button text "68,-", for example, needs a dialog price that begins with "68".
        assertTrue(((TextView) dialog.findViewById(R.id.paymentPrice)).getText().toString().startsWith(price.replace(",-", "")));
        dialog.findViewById(method).performClick();
        // peek leaves the recorded intent in place for the get below to take.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private StubOrder order(String url) {
        // The greedy match keeps only the text after the last slash, so a URL ending in
        // "/apppay/42" gives "42".
        return stub.orders.get(url.replaceAll(".*/", ""));
    }

    /** The card page: the user pays on it and the page moves on to its continue step. */
    private StubOrder payByCard(boolean paid) {
        IntentForResult page = pay(R.id.paymentCard);
        assertEquals(10000, page.requestCode);
        String url = page.intent.getStringExtra("QUICKPAY_URL");
        StubOrder order = order(url);
        // The backend's order must carry the price the button showed, with ",-" removed before
        // parsing.
        assertEquals(Double.parseDouble(price.replace(",-", "")), order.price, 0.001);
        // Set before the page finishes, so the app's status checks see the chosen outcome.
        order.paid = paid;
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        WebView view = web.findViewById(R.id.webView);
        // Reporting a finished page at the continue step is what makes the web activity finish.
        shadowOf(view).getWebViewClient().onPageFinished(view, url + "/continue?card=4571");
        assertTrue(web.isFinishing());
        // Robolectric does not pass the web activity's result back itself, so it is handed to main
        // here.
        shadowOf(main).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return order;
    }

    private boolean snackbar(int message) {
        return TestSupport.snackbars(main).contains(main.getString(message));
    }

    private boolean onTicketsTab() {
        return main.mNavigation.getSelectedItemId() == R.id.navigation_tickets;
    }

    /** Lets time pass on the main looper, until the condition holds or for at most millis; returns the condition. */
    private static boolean idleFor(long millis, BooleanSupplier until) throws InterruptedException {
        // Each turn advances the paused main looper's clock by 20 ms and also sleeps 20 ms, so
        // delayed posts and background threads both move on. The condition is checked once more
        // after the loop.
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return until.getAsBoolean();
    }

    @Test
    public void paidCardPaymentEndsOnTicketsTab() {
        payByCard(true);
        TestSupport.waitFor(() -> onTicketsTab() && snackbar(R.string.payment_quickpay_success));
    }

    /** The billing stand-in never reports the order paid: after 75 polls (about 75 s) the app gives up. */
    @Test
    public void unpaidCardPaymentEndsInErrorAfterPolling() throws InterruptedException {
        payByCard(false);
        // Allows up to 120,000 ms of real time, above the roughly 75 s of polling.
        assertTrue(idleFor(120_000, () -> snackbar(R.string.payment_quickpay_error)));
        assertFalse(onTicketsTab());
    }

    /** After one payment, the next one polls once a second, off the main thread. */
    @Test
    public void nextCardPaymentPollsOnceASecondInTheBackground() {
        payByCard(true);
        // The first payment is paid, so it reaches the tickets tab. The second then starts from
        // the Buy tab with a fresh price.
        TestSupport.waitFor(this::onTicketsTab);
        main.mNavigation.setSelectedItemId(R.id.navigation_purchase);
        price = priceOnButton();

        AtomicInteger polls = new AtomicInteger();
        Handler counter = new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getMessage().startsWith("--> POST") && r.getMessage().contains("app/IsComplete")) polls.incrementAndGet();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Added only around the second payment and removed in finally, so only its polls count and
        // no later test keeps the handler.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(counter);
        try {
            StubOrder order = payByCard(false);
            // For 3,500 ms the main looper is run again and again, timing each pass to find the
            // longest.
            long end = System.currentTimeMillis() + 3500, slowest = 0;
            while (System.currentTimeMillis() < end) {
                long start = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idle();
                slowest = Math.max(slowest, System.currentTimeMillis() - start);
            }
            assertFalse("success shown for an unpaid order", onTicketsTab());
            // At one poll a second, 3.5 s gives three or four requests; the range 3 to 5 allows
            // for timing at either end.
            assertTrue(polls.get() + " polls", polls.get() >= 3 && polls.get() <= 5);
            assertTrue("main thread blocked " + slowest + " ms", slowest < 900);
            // Once the order is marked paid, the next poll must take the app to the tickets tab.
            order.paid = true;
            TestSupport.waitFor(this::onTicketsTab);
        } finally {
            Logger.getLogger("okhttp3.OkHttpClient").removeHandler(counter);
        }
    }

    @Test
    public void cancelledMobilePayPaymentShowsCancel() {
        IntentForResult app = pay(R.id.paymentMobilePay);
        assertEquals(8000, app.requestCode);
        assertEquals(Intent.ACTION_VIEW, app.intent.getAction());
        // The app opens a view intent at the backend's apppay URL, with the order id last.
        assertEquals(stub.base + "apppay/" + order(app.intent.getDataString()).id, app.intent.getDataString());
        shadowOf(main).receiveResult(app.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> snackbar(R.string.mobile_pay_cancel));
        assertFalse(onTicketsTab());
    }

    /** The payment app's OK is not yet a payment: success comes only when the check says captured. */
    @Test
    public void mobilePaySuccessWaitsForTheCheck() throws InterruptedException {
        IntentForResult app = pay(R.id.paymentMobilePay);
        StubOrder order = order(app.intent.getDataString());
        shadowOf(main).receiveResult(app.intent, Activity.RESULT_OK, null);
        // For 2,000 ms none of the three success signs may appear while the order is unpaid.
        assertFalse(idleFor(2000, () -> onTicketsTab() || snackbar(R.string.mobile_pay_success) || snackbar(R.string.payment_quickpay_success)));
        order.paid = true;
        assertTrue(idleFor(5000, this::onTicketsTab));
    }
}
