package dk.oblarel.ntapp.mvp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.TestSupport;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.mvp.views.fragments.MainMenuFragment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void menuOpensSettingsAndAboutWithTheStoredTermsWhoseLinkOpensItsOwnAddress() {
        TestSupport.stub();
        SharedPreferencesHandler prefs = new SharedPreferencesHandler(Robolectric.buildActivity(SplashActivity.class).setup().get());
        TestSupport.waitFor(() -> prefs.getTerms().contains("Terms of sale"));

        // TODO through MainActivity's menu tab once the main shell is in
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMenuFragment()).commitNow();
        host.findViewById(R.id.settingsLayout).performClick();
        SettingsActivity settings = next(host, SettingsActivity.class);

        settings.findViewById(R.id.settingsAbout).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("2.4.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());

        about.findViewById(R.id.buttonTerms).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView body = ShadowDialog.getLatestDialog().findViewById(R.id.textBody);
        assertTrue(body.getText().toString().contains("Terms of sale"));
        Spanned text = (Spanned) body.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
        assertEquals("https://example.org/rejsegaranti", shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.buttonTravelGuarantee).performClick();
        assertEquals(about.getString(R.string.nt_travel_guarantee_url), shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.buttonLicense).performClick();
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf((WebView) custom.getChildAt(0)).getLastLoadedUrl());
    }
}
