package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.mvp.views.dialogs.InformationFullDialog;
import dk.oblarel.ntapp.utils.ToolbarHelper;

/**
 * The screen for displaying 'About' content. This screen displays information about terms, privacy, travel guarantee
 * and provides access to license lists for Open Source libraries used by the app.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Holds only the most recently shown licence dialog; each click replaces it.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the toolbar binding and the findViewById calls below, which look up
        // views in this layout.
        setContentView(R.layout.activity_about);

        // Shared preference handling
        final SharedPreferencesHandler sharedPrefs = new SharedPreferencesHandler(this);

        // Bind the toolbar for this Activity
        ToolbarHelper.bindToolbarWithUpButton(this);

        // View components
        final TextView termsButton = findViewById(R.id.buttonTerms);
        final TextView privacyButton = findViewById(R.id.buttonPrivacy);
        final TextView travelGuaranteeButton = findViewById(R.id.buttonTravelGuarantee);
        final TextView licenseButton = findViewById(R.id.buttonLicense);
        final TextView versionText = findViewById(R.id.textVersion);

        // Get current version of app; Display 'N/A' if version number cannot be received
        String versionName = "N/A";
        // If the lookup fails, the exception is swallowed and "N/A" stays as the shown version.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        versionText.setText(versionName);

        // Handle the logic on the different user interaction elements
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The stored text is read at click time, so each opening shows the current value.
                // The empty tag means the dialog cannot be found by tag later.
                InformationFullDialog.newInstance(getString(R.string.terms_title), sharedPrefs.getTerms())
                        .show(getFragmentManager(), "");
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                InformationFullDialog.newInstance(getString(R.string.privacy_title), sharedPrefs.getPrivacyPolicy())
                        .show(getFragmentManager(), "");
            }
        });

        travelGuaranteeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Use implicit intent to open the travel guarantee page in an external browser
                final Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.nt_travel_guarantee_url)));
                startActivity(intent);
            }
        });

        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                displayLicensesAlertDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow behaves like Back. Returning true marks it as handled.
        onBackPressed();
        return true;
    }

    private void displayLicensesAlertDialog() {
        // The layout's root view must be a WebView for this cast. There is no parent, because the
        // dialog supplies its own container.
        final WebView webView = (WebView) LayoutInflater.from(this).inflate(R.layout.dialog_license, null);
        webView.loadUrl("file:///android_asset/open_source_licenses.html");

        // A null listener on OK just closes the dialog.
        mAlertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getString(R.string.license_title))
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
