/*
 * Hands this page's views to IntroActivity's personal-data fields. It keeps the activity's
 * birthday and email validity flags in step with each edit, calling enableOkayButton after every
 * change. The activity reads the fields and flags, and this fragment only sets them.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.mvp.views.IntroActivity;

/**
 * Last intro page: birthday, email and the newsletter box. The fields are handed to IntroActivity,
 * which saves them, and the validity flags are kept up to date as the user types.
 */
public class IntroPersonalFragment extends Fragment {

    public static IntroPersonalFragment newInstance() {
        return new IntroPersonalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro_personal, container, false);
        // The cast requires IntroActivity as the host. Any other host throws ClassCastException.
        final IntroActivity activity = (IntroActivity) getActivity();

        // Set before the listeners are added, because the activity reads these views through its
        // fields from now on.
        activity.mBirthdayText = v.findViewById(R.id.editBirthday);
        activity.mEmailText = v.findViewById(R.id.editEmail);
        activity.mNewsletterCheckbox = v.findViewById(R.id.checkNewsletter);

        activity.mBirthdayText.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The form Common.getTravelerByBirthday parses.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                // With leniency off, a field out of range, such as day 31 in month 02, throws
                // instead of rolling over into the next month.
                format.setLenient(false);
                try {
                    format.parse(s.toString());
                    // parse accepts one-digit days and months and ignores trailing text after a
                    // valid date, so the check for exactly 10 characters is what rejects those
                    // inputs. For example, a one-digit day parses but leaves the text shorter than
                    // 10.
                    activity.mBirthdayValid = s.length() == 10;
                } catch (ParseException e) {
                    activity.mBirthdayValid = false;
                }
                activity.enableOkayButton();
            }
        });
        activity.mEmailText.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // matches tests the whole text against the platform email pattern, so an address
                // with extra text around it is invalid.
                activity.mEmailValid = Patterns.EMAIL_ADDRESS.matcher(s).matches();
                activity.enableOkayButton();
            }
        });

        return v;
    }

    /**
     * Empty bodies for the two unused callbacks, so each watcher above only implements
     * afterTextChanged.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
