/*
 * Shows the main menu and opens the special tickets, ticket additions, ticket history and settings
 * screens from its four rows. Special tickets and additions are started for a result. When one of
 * them reports a completed special excursion, special event or single ticket, the fragment calls
 * the listener set through setListener. History and settings are opened without expecting a
 * result.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.mvp.views.SeparateAdditionActivity;
import dk.oblarel.ntapp.mvp.views.SettingsActivity;
import dk.oblarel.ntapp.mvp.views.SpecialActivity;
import dk.oblarel.ntapp.mvp.views.TicketHistoryActivity;
import dk.oblarel.ntapp.mvp.views.listeners.MainMenuActivityResultListener;

public class MainMenuFragment extends Fragment {

    private View mSpecialTicketsBtn;
    private View mTicketAdditionsBtn;
    private View mTicketHistoryBtn;
    private View mSettingsBtn;

    /**
     * Set by the host. While it is null, results from the menu screens are dropped silently.
     */
    private MainMenuActivityResultListener mListener;

    public void setListener(MainMenuActivityResultListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        bindMenuButtons(view);

        return view;
    }

    /**
     * The fields must be bound from the inflated view before the setup methods attach click
     * listeners to them.
     */
    private void bindMenuButtons(View v) {
        mSpecialTicketsBtn = v.findViewById(R.id.specialTicketsLayout);
        mTicketAdditionsBtn = v.findViewById(R.id.ticketAdditionsLayout);
        mTicketHistoryBtn = v.findViewById(R.id.ticketHistoryLayout);
        mSettingsBtn = v.findViewById(R.id.settingsLayout);

        setupSpecialTicketsBtn();
        setupTicketAdditionsBtn();
        setupTicketHistoryBtn();
        setupSettingsBtn();
    }

    private void setupSpecialTicketsBtn() {
        mSpecialTicketsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the context first, so a click arriving after the fragment is detached
                // starts nothing.
                if (getContext() != null) {
                    final Intent intent = new Intent(getContext(), SpecialActivity.class);
                    // The result comes back to this fragment's onActivityResult under
                    // REQUEST_SPECIAL.
                    startActivityForResult(intent, Constants.RequestCodes.REQUEST_SPECIAL);
                }
            }
        });
    }

    private void setupTicketAdditionsBtn()  {
        mTicketAdditionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    final Intent intent = new Intent(getContext(), SeparateAdditionActivity.class);
                    startActivityForResult(intent, Constants.RequestCodes.REQUEST_SINGLE_TICKET);
                }
            }
        });
    }

    private void setupTicketHistoryBtn() {
        mTicketHistoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    final Intent intent = new Intent(getContext(), TicketHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setupSettingsBtn() {
        mSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    final Intent intent = new Intent(getContext(), SettingsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // && binds tighter than ||, so this accepts three request and result pairs. Special
        // tickets may return either an excursion or an event result; additions return a
        // single-ticket result.
        if (requestCode == Constants.RequestCodes.REQUEST_SINGLE_TICKET && resultCode == Constants.RequestCodes.RESULT_SINGLE_TICKET
                || requestCode == Constants.RequestCodes.REQUEST_SPECIAL && resultCode == Constants.RequestCodes.RESULT_SPECIAL_EXCURSION
                || requestCode == Constants.RequestCodes.REQUEST_SPECIAL && resultCode == Constants.RequestCodes.RESULT_SPECIAL_EVENT) {
            // Notify the listener about the result
            if (mListener != null) {
                mListener.mainMenuResult();
            }
        }
    }
}
