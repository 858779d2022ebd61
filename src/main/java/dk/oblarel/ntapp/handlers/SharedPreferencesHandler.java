/*
 * Reads and writes a handful of app settings in the private preferences file "SHARED_PREFS", with
 * one getter and setter per key. When the handler is built with a null context the preferences
 * stay null, so every getter returns a fallback and every setter does nothing. Setters use apply,
 * which updates the in-memory values at once and writes to disk in the background.
 */
package dk.oblarel.ntapp.handlers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHandler {

    private SharedPreferences sharedPrefs;
    private Context mContext;

    /**
     * A null context leaves both fields unset instead of throwing.
     */
    public SharedPreferencesHandler(Context context) {
        if (context == null) {
            return;
        }

        mContext = context;
        sharedPrefs = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
    }

    public boolean getFirstTimeLaunch() {
        if (sharedPrefs == null) {
            // Falls back to false here but to true when the key is simply absent, so without
            // preferences the app is treated as already launched.
            return false;
        }

        return sharedPrefs.getBoolean("FirstTime", true);
    }

    public void setFirstTimeLaunch(boolean firstTime) {
        if (sharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("FirstTime", firstTime);
        editor.apply();
    }

    public boolean getDidShowNewsletterSubscription() {
        if (sharedPrefs == null) {
            return false;
        }

        return sharedPrefs.getBoolean("DID_SHOW_NEWSLETTER_SUBSCRIPTION", false);
    }

    public void setDidShowNewsletterSubscription(boolean didShow) {
        if (sharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("DID_SHOW_NEWSLETTER_SUBSCRIPTION", didShow);
        editor.apply();
    }

    public String getClientGuid() {
        if (sharedPrefs == null) {
            // An empty string means either that no GUID has been stored or that there are no
            // preferences.
            return "";
        }

        return sharedPrefs.getString("ClientGuid", "");
    }

    public void setClientGuid(String guid) {
        if (sharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("ClientGuid", guid);
        editor.apply();
    }

    public String getTerms() {
        if (sharedPrefs == null) {
            return "";
        }

        return sharedPrefs.getString("TermsOfUse", "");
    }

    public void setTerms(String terms) {
        if (sharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("TermsOfUse", terms);
        editor.apply();
    }

    public String getPrivacyPolicy() {
        if (sharedPrefs == null) {
            return "";
        }

        return sharedPrefs.getString("PrivacyPolicy", "");
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        if (sharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("PrivacyPolicy", privacyPolicy);
        editor.apply();
    }

    public int getPaymentMethod() {
        if (sharedPrefs == null) {
            return 0;
        }

        return sharedPrefs.getInt("PaymentMethod", 0);
    }

    /**
     * Stores an ordinal as an int; since the read default is 0, an unset value reads back the same
     * as ordinal 0.
     */
    public void setPaymentMethod(int ordinal) {
        if (sharedPrefs == null) {
            return;
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("PaymentMethod", ordinal);
        editor.apply();
    }

}
