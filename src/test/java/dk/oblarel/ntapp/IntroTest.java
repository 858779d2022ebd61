/*
 * Drives IntroActivity through its pages as a user would, refusing the location permission and
 * filling in birthday and email. It then starts MainActivity from the intent the intro fires and
 * checks what was stored, what the backend stub recorded and whether MainActivity's newsletter
 * prompt shows. personalPage must run first, then fill writes the fields, and toMain presses Okay
 * and gets past the deprecation dialog so the assertions run behind it. The stub's subscribers set
 * and the stored birthday, email and token files are the state the tests read.
 */
package dk.oblarel.ntapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.restapi.AuthToken;
import dk.oblarel.ntapp.mvp.views.IntroActivity;
import dk.oblarel.ntapp.mvp.views.MainActivity;

/** Jobs 2 and 5: the first-launch intro, and the newsletter prompt on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assertions read stored files through this handler, and newUser deletes through it, so both
     * work on the same storage.
     */
    private final StorageHandler storage = StorageHandler.getInstance(app);

    @Before
    public void newUser() {
        // Starts the backend stub on the first call only; later calls and tests get the same
        // instance and its recorded subscribers.
        TestSupport.stub();
        // Removes any birthday and email left behind, so each test begins as a user who has given
        // neither.
        storage.deleteFile(String.class, "CACHE_DIRECTORY", "FILE_BIRTHDAY.dat");
        storage.deleteFile(String.class, "CACHE_DIRECTORY", "FILE_EMAIL.dat");
    }

    /** Pages to the personal-data page as a user does, refusing the location permission. */
    private IntroActivity personalPage() {
        // setup() takes the activity through create, start and resume, so the pager and bottom
        // button are laid out and clickable.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        View next = intro.findViewById(R.id.buttonBottomBar);
        // The first press moves from page 0 to page 1; the second press on page 1 does not move on
        // but asks for the location permission.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric queues the permission request as a started activity. Taking it off here
        // leaves toMain's peek and get to find the MainActivity intent instead.
        shadowOf(intro).getNextStartedActivity(); // the system's permission request
        // Answers request code 1 as denied; the intro reacts by showing the denial snackbar and
        // moving to page 2.
        intro.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // The clock runs on here, so a snackbar left showing by an earlier test makes way as on a device.
        for (int i = 0; i < 500 && !texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.location_denied)); i++) {
            // At most 500 steps of 20 ms, which is ten seconds of looper time for the denial text
            // to appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(texts(intro.getWindow().getDecorView()).contains(intro.getString(R.string.location_denied)));
        assertEquals(2, pager.getCurrentItem());
        next.performClick();
        // Page 3 holds the personal-data form; mEmailText being set shows its views are bound and
        // fill can reach them.
        TestSupport.waitFor(() -> pager.getCurrentItem() == 3 && intro.mEmailText != null);
        // On the last page the bottom button reads Okay and stays disabled until the input is
        // valid.
        assertEquals(intro.getString(R.string.okay), ((TextView) next).getText().toString());
        assertFalse(next.isEnabled());
        return intro;
    }

    private static void fill(IntroActivity intro, String birthday, String email, boolean newsletter) {
        ((EditText) intro.findViewById(R.id.editBirthday)).setText(birthday);
        ((EditText) intro.findViewById(R.id.editEmail)).setText(email);
        // A click toggles the box, so true checks it once and false leaves it as the form shows
        // it.
        if (newsletter) {
            intro.findViewById(R.id.checkNewsletter).performClick();
        }
    }

    /** Okay, then MainActivity as the intro starts it, behind its deprecation dialog. */
    private ActivityController<MainActivity> toMain(IntroActivity intro) {
        // Presses Okay; the MainActivity intent may only be queued after later looper work, hence
        // the wait below.
        intro.findViewById(R.id.buttonBottomBar).performClick();
        TestSupport.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The first-launch flag is cleared, so a later launch skips the intro.
        assertFalse(new SharedPreferencesHandler(app).getFirstTimeLaunch());
        // Building MainActivity from the intro's own intent passes on any extras the intro put in
        // it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        TestSupport.passDeprecationDialog(controller.get());
        return controller;
    }

    @Test
    public void introWithBirthdayEmailAndNewsletterEndsOnMainWithBothStoredAndSubscribed() {
        IntroActivity intro = personalPage();
        fill(intro, "24-12-1950", "anna@example.com", true);
        MainActivity main = toMain(intro).get();

        // With the newsletter ticked in the intro, the stub has the address before MainActivity
        // opens.
        assertTrue(TestSupport.stub().subscribers.contains("anna@example.com"));
        // Read back under names without ".dat", which readFile adds itself.
        assertEquals("24-12-1950", storage.readFile(String.class, "CACHE_DIRECTORY", "FILE_BIRTHDAY"));
        assertEquals("anna@example.com", storage.readFile(String.class, "CACHE_DIRECTORY", "FILE_EMAIL"));
        // Already subscribed in the intro, so MainActivity asks nothing.
        assertTrue(newsletterPrompts().isEmpty());
        // The birthday makes the Buy tab's default traveller a senior.
        TextView travellers = main.findViewById(R.id.setTicketTypeText);
        // The default ticket type fills in after looper work. 1950 as the birth year gives one
        // elder ticket.
        TestSupport.waitFor(() -> travellers.getText().toString().equals("1 x " + main.getString(R.string.ticket_type_elder)));
    }

    @Test
    public void swipingOnFromTheLocationPageAsksAndTheAnswerKeepsTheNextPage() {
        // Pages without the bottom button, as a swipe would, to check that the permission request
        // still comes from page 2.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // A swipe ends as a jump does: scrolled to page 1, then to page 2
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        intro.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial the pager stays on page 2 and does not fall back to page 1.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void okayStaysDisabledUntilTheEmailIsValid() {
        IntroActivity intro = personalPage();
        // "anna@example" has no dot after the @, so the button stays disabled even with a valid
        // birthday.
        fill(intro, "24-12-1990", "anna@example", false);
        assertFalse(intro.findViewById(R.id.buttonBottomBar).isEnabled());
        ((EditText) intro.findViewById(R.id.editEmail)).setText("anna@example.com");
        assertTrue(intro.findViewById(R.id.buttonBottomBar).isEnabled());
    }

    @Test
    public void skipOpensMainSavingNothing() {
        IntroActivity intro = personalPage();
        fill(intro, "24-12-1990", "anna@example.com", true);
        // Skip leaves the filled, valid form unsaved and starts MainActivity at once.
        intro.findViewById(R.id.buttonSkip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Skipping still ends the first launch, although no birthday or email file is written.
        assertFalse(new SharedPreferencesHandler(app).getFirstTimeLaunch());
        assertNull(storage.readFile(String.class, "CACHE_DIRECTORY", "FILE_BIRTHDAY"));
        assertNull(storage.readFile(String.class, "CACHE_DIRECTORY", "FILE_EMAIL"));
    }

    @Test
    public void newsletterPromptAsksOnceAndSubscribesOnYes() {
        IntroActivity intro = personalPage();
        fill(intro, "24-12-1990", "bo@example.com", false);
        ActivityController<MainActivity> controller = toMain(intro);
        // The newsletter was not ticked in the intro, so MainActivity shows the prompt exactly
        // once.
        List<AlertDialog> prompts = newsletterPrompts();
        assertEquals(1, prompts.size());
        // The stored token has expired at the backend: the subscription fetches and stores a new one.
        storage.saveFile(AuthToken.class, new Gson().fromJson("{\"access_token\":\"expired\"}", AuthToken.class), "CACHE_DIRECTORY", "FILE_AUTH_TOKEN");
        prompts.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> TestSupport.stub().subscribers.contains("bo@example.com") && !prompts.get(0).isShowing());
        // The stub refused "expired", so the subscription fetched a new token and overwrote the
        // stored one.
        assertNotEquals("expired", storage.readFile(AuthToken.class, "CACHE_DIRECTORY", "FILE_AUTH_TOKEN").getAccessToken());

        // A full stop and restart resumes MainActivity again; the deprecation dialog returns on
        // every resume, but the newsletter prompt does not.
        controller.pause().stop().restart().start().resume();
        TestSupport.passDeprecationDialog(controller.get());
        assertTrue(newsletterPrompts().isEmpty());
    }

    @Test
    public void refusedSubscriptionShowsTheNetworkErrorSnackbar() {
        IntroActivity intro = personalPage();
        // The intro takes it; the stub refuses a one-letter top-level domain.
        fill(intro, "24-12-1990", "bo@example.c", false);
        MainActivity main = toMain(intro).get();
        newsletterPrompts().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> texts(main.getWindow().getDecorView()).contains(main.getString(R.string.error_message_network)));
        // The failed request leaves the stub's subscribers without the address, and the app shows
        // its network error.
        assertFalse(TestSupport.stub().subscribers.contains("bo@example.c"));
    }

    /** The newsletter prompts showing now. */
    private static List<AlertDialog> newsletterPrompts() {
        // getShownDialogs keeps dialogs that were dismissed, hence the isShowing filter. The
        // prompt is told apart from other alerts by the intro_newsletter text anywhere in its
        // window.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing())
                .map(d -> (AlertDialog) d)
                .filter(d -> texts(d.getWindow().getDecorView()).contains(d.getContext().getString(R.string.intro_newsletter)))
                .collect(Collectors.toList());
    }

    /**
     * Collects depth-first the text of every TextView under the view, hidden ones included;
     * buttons count, since they are TextViews. A layout holding a label "Hi" and a button "OK"
     * gives ["Hi", "OK"].
     */
    private static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
