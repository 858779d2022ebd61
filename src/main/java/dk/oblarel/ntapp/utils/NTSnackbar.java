/*
 * Holds text, colours and an icon, and applies them to a new long-duration Material Snackbar on
 * each BuildSnackbar call, so one instance can build several.
 */
package dk.oblarel.ntapp.utils;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;

import timber.log.Timber;

/**
 * Builds standard snackbars with custom formatting
 */
public class NTSnackbar {

    private String mText;
    private int mBackgroundColour;
    private int mTextColour;
    private int mButtonColour;
    private Drawable mIcon;

    public NTSnackbar(String text, int bgColour, int textColour, int buttonColour, Drawable icon) {
        mText = text;
        mBackgroundColour = bgColour;
        mTextColour = textColour;
        mButtonColour = buttonColour;
        mIcon = icon;
    }

    /**
     * Builds and returns a new snackbar with the provided style
     */
    public Snackbar BuildSnackbar(View v) {
        try {
            Snackbar snack = Snackbar.make(v, mText, Snackbar.LENGTH_LONG);
            View view = snack.getView();
            TextView tv = view.findViewById(R.id.snackbar_text);
            Button actionButton = view.findViewById(R.id.snackbar_action);

            tv.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
            tv.setCompoundDrawablePadding(32);
            tv.setGravity(Gravity.CENTER);
            tv.setMaxLines(7);
            view.setBackgroundColor(mBackgroundColour);
            tv.setTextColor(mTextColour);
            actionButton.setTextColor(mButtonColour);
            return snack;
        } catch (IllegalArgumentException e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().log("Unable to create snackbar");
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }
}
