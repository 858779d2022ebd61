/*
 * Lets the user pick one traveler category for a single ticket and hands the choice back to the
 * hosting activity. newInstance stores an AdditionalTicket in the fragment arguments. onCreateView
 * reads it back, finds a traveler with amount 1 and, when the travelers total one, pre-checks the
 * matching radio button and seeds mTraveler. The radio group listener then replaces mTraveler
 * whenever the user checks a button. The accept button either returns mTraveler wrapped in a new
 * Travelers as the activity result and finishes the activity, or shows an error snackbar when
 * nothing is checked.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.utils.NTSnackbar;

/**
 * The Class TicketTypeSingleFragment.
 */
public class TicketTypeSingleFragment extends Fragment {

    // Settings
    private RadioGroup mRadioGroup;
    private TextView mAcceptButton;
    /**
     * The choice that accept returns; it stays null until pre-selection or the radio listener sets
     * it, and each set creates a fresh Traveler with amount 1.
     */
    private Traveler mTraveler;


    /**
     * The ticket may be null; onCreateView then falls back to an empty Travelers instead of
     * reading from it.
     */
    public static TicketTypeSingleFragment newInstance(AdditionalTicket ticket) {
        TicketTypeSingleFragment myFragment = new TicketTypeSingleFragment();

        Bundle args = new Bundle();
        args.putParcelable("TICKET_TYPE_ADDITIONAL_TICKET", ticket);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_ticket_type_single, container, false);
        // The key must match the one used in newInstance, or the lookup yields null and the
        // empty-Travelers path is taken.
        AdditionalTicket addedTicket = getArguments().getParcelable("TICKET_TYPE_ADDITIONAL_TICKET");

        // Handle if there is not additional ticket
        Travelers travelers;
        if (addedTicket == null) {
            travelers = new Travelers();
        } else {
            travelers = addedTicket.getTravelers();
        }

        // Takes the first traveler whose amount is exactly 1; for example, a lone traveler with
        // amount 2 is skipped, so singleTraveler stays null and nothing is pre-selected.
        Traveler singleTraveler = null;
        for (Traveler traveler : travelers.getListTravelers()) {
            if (traveler.getAmount() == 1) {
                singleTraveler = traveler;
                break;
            }
        }

        // Default to a single adult when there are no travelers
        if (travelers.getTotalTravelers() == 0) {
            // The added adult is also kept in singleTraveler so the pre-selection check below can
            // match it.
            singleTraveler = new Traveler(TicketType.ADULT, 1);
            travelers.addTraveler(singleTraveler);
        }

        // Check the radio button for loaded ticket and create a local object for radio
        if (travelers.getTotalTravelers() == 1 && singleTraveler != null) {
            // These buttons are checked before the group listener is attached further down, so the
            // listener does not fire here; that is why mTraveler is set directly in each branch.
            if (singleTraveler.getType() == TicketType.CHILD_YOUNG_UNDER_12) {
                RadioButton selected = view.findViewById(R.id.radioChildYoung);
                selected.setChecked(true);
                mTraveler = new Traveler(TicketType.CHILD_YOUNG_UNDER_12, 1);

            } else if (singleTraveler.getType() == TicketType.CHILD_OLD_OVER_12) {
                RadioButton selected = view.findViewById(R.id.radioChild);
                selected.setChecked(true);
                mTraveler = new Traveler(TicketType.CHILD_OLD_OVER_12, 1);

            } else if (singleTraveler.getType() == TicketType.ADULT) {
                RadioButton selected = view.findViewById(R.id.radioAdult);
                selected.setChecked(true);
                mTraveler = new Traveler(TicketType.ADULT, 1);

            } else if (singleTraveler.getType() == TicketType.SENIOR) {
                RadioButton selected = view.findViewById(R.id.radioElder);
                selected.setChecked(true);
                mTraveler = new Traveler(TicketType.SENIOR, 1);
            }
        }

        // Setup
        mRadioGroup = view.findViewById(R.id.groupTicketType);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // The isChecked guard keeps mTraveler unchanged for a callback whose button is not
                // currently checked.
                RadioButton selectedButton = rg.findViewById(checkedId);
                if (selectedButton.isChecked()) {
                    String selectedText = selectedButton.getText().toString();
                    // Matching is done on the displayed label, so each button's text must equal
                    // one of these string resources; a label matching none leaves mTraveler as it
                    // was.
                    if (selectedText.equals(getString(R.string.ticket_type_child_young))) {
                        mTraveler = new Traveler(TicketType.CHILD_YOUNG_UNDER_12, 1);
                    } else if (selectedText.equals(getString(R.string.ticket_type_child_old))) {
                        mTraveler = new Traveler(TicketType.CHILD_OLD_OVER_12, 1);
                    } else if (selectedText.equals(getString(R.string.ticket_type_adult))) {
                        mTraveler = new Traveler(TicketType.ADULT, 1);
                    } else if (selectedText.equals(getString(R.string.ticket_type_elder))) {
                        mTraveler = new Traveler(TicketType.SENIOR, 1);
                    }
                }
            }
        });

        // Accept button
        mAcceptButton = view.findViewById(R.id.buttonAcceptSingle);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no button in the group is checked, which also covers the case where no
                // pre-selection happened and mTraveler is still null.
                if (mRadioGroup.getCheckedRadioButtonId() != -1) {
                    Travelers travelers = new Travelers();
                    travelers.addTraveler(mTraveler);

                    Intent intent = new Intent();
                    // The caller reads the choice back under this extra key, together with the
                    // result code set on the next line.
                    intent.putExtra("RETURN_TICKET_TYPE", travelers);
                    getActivity().setResult(Constants.RequestCodes.RESULT_TICKET_TYPE, intent);
                    getActivity().finish();
                } else {
                    // None is selected
                    NTSnackbar snackbarCustom = new NTSnackbar(getString(R.string.ticket_type_none_selected),
                            getResources().getColor(R.color.colorSnackBG),
                            getResources().getColor(R.color.colorSnackText),
                            0,
                            getResources().getDrawable(R.drawable.ic_snack_error));
                    snackbarCustom.BuildSnackbar(getView()).setDuration(-1).show();
                }
            }
        });
        return view;
    }
}
