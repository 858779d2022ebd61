/*
 * Walks the app from its launch intent through the splash screen to the main screen, with the stub
 * backend behind it, and checks what the navigation menu and the about screen lead to. Each later
 * screen is built from the intent the screen before it started, so the steps must run in this
 * order. On the about screen it checks the shown version, the terms dialog with its link, the
 * travel guarantee address (also fetched over HTTP), and the licence page shown in a web view.
 */
package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.mvp.views.dialogs.InformationFullDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Takes the next intent the given activity started and asserts it targets cls. It then builds
     * that activity through its full lifecycle from that same intent, so any extras reach it.
     * Reading the intent removes it from the shadow's queue, so the next call sees the intent
     * started after it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void menuOpensItsScreensAndSettingsLeadsToAboutWithTheStoredTermsWhoseLinkOpensItsOwnAddress() throws Exception {
        TestSupport.stub();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(app);
        // With the first launch marked as done, the splash screen's next started activity must be
        // MainActivity, as next asserts.
        prefs.setFirstTimeLaunch(false);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = next(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get(), MainActivity.class);
        // Waits until the terms from the stub are stored in preferences; the terms dialog later
        // must show this same text.
        TestSupport.waitFor(() -> prefs.getTerms().contains("Terms of sale"));
        TestSupport.passDeprecationDialog(main);

        main.findViewById(R.id.navigation_menu).performClick();
        TestSupport.waitFor(() -> true);
        main.findViewById(R.id.specialTicketsLayout).performClick();
        // For these three entries only the started activity's class is checked; their screens are
        // never built.
        assertEquals(SpecialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ticketAdditionsLayout).performClick();
        assertEquals(SeparateAdditionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ticketHistoryLayout).performClick();
        assertEquals(TicketHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.settingsLayout).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);

        settings.findViewById(R.id.settingsAbout).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The version text comes from the build, so this expected value must change with each
        // release.
        assertEquals("2.4.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());

        about.findViewById(R.id.buttonTerms).performClick();
        // The dialog is attached through the fragment manager and may not be there yet, so the
        // test waits for it before reading its body.
        TestSupport.waitFor(() -> about.getFragmentManager().findFragmentByTag("") instanceof InformationFullDialog);
        TextView body = ((InformationFullDialog) about.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.textBody);
        assertTrue(body.getText().toString().contains("Terms of sale"));
        Spanned text = (Spanned) body.getText();
        // Calls the first clickable span's onClick directly rather than tapping the text, then
        // reads the data address of the intent that the span started.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
        assertEquals("https://example.org/rejsegaranti", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.buttonTravelGuarantee).performClick();
        String guarantee = shadowOf(about).getNextStartedActivity().getDataString();
        assertEquals(about.getString(R.string.nt_travel_guarantee_url), guarantee);
        // Opens a real network connection to the configured guarantee address, so this step needs
        // the address to answer 200 with a page containing the heading.
        HttpURLConnection page = (HttpURLConnection) new URL(guarantee).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Travel guarantee"));

        about.findViewById(R.id.buttonLicense).performClick();
        // The licence dialog puts its content in the appcompat custom panel, whose first child is
        // the web view that loaded the bundled asset page.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf((WebView) custom.getChildAt(0)).getLastLoadedUrl());
    }
}
