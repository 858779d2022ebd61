/*
 * Lets the user set how many young children, older children, adults and seniors travel, using plus
 * and minus buttons for each category, and returns the result to the calling activity. The counts
 * live in ticketsAmount, and each button handler changes one slot, rewrites its label and calls
 * updateTotal. updateTotal refreshes the total and enables the accept button only when the total
 * is above zero. onCreateView prefills the counts from the AdditionalTicket argument or, when that
 * is null, from the Trip singleton. Accept packs the non-zero counts into a Travelers parcel and
 * finishes the activity with RESULT_TICKET_TYPE.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.Trip;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class TicketTypeMultipleFragment extends Fragment {

    /**
     * Slot 0 is young child, 1 older child, 2 adult and 3 senior; the accept handler and the
     * prefill loop both rely on this order.
     */
    private int[] ticketsAmount = new int[4];
    private TextView mAcceptButton;
    private TextView mTextTotalTravelers;
    /**
     * Null when newInstance received null, which switches the prefill source to Trip.
     */
    private AdditionalTicket mAdditionalTicket;

    public static TicketTypeMultipleFragment newInstance(AdditionalTicket additionalTicket) {
        Bundle args = new Bundle();
        // Kept in the arguments so a recreated fragment gets the same ticket; onCreateView reads
        // it back under the same key.
        args.putParcelable("TICKET_TYPE_ADDITIONAL_TICKET", additionalTicket);

        TicketTypeMultipleFragment fragment = new TicketTypeMultipleFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before inflating because the prefill step further down picks its source from this
        // value.
        mAdditionalTicket = getArguments().getParcelable("TICKET_TYPE_ADDITIONAL_TICKET");

        View view = inflater.inflate(R.layout.fragment_ticket_type_multiple, container, false);

        mTextTotalTravelers = view.findViewById(R.id.textTotalTravelers);

        /* Child young */
        final TextView textChildYoung = view.findViewById(R.id.textChildYoung);
        final ImageView buttonCYMinus = view.findViewById(R.id.buttonChildYoungMinus);
        buttonCYMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts never go below zero. Once a slot reaches zero its minus button is
                // disabled, which blocks further clicks until plus is pressed.
                if (ticketsAmount[0] != 0) {
                    ticketsAmount[0]--;
                    int amount = ticketsAmount[0];
                    textChildYoung.setText(Integer.toString(amount));
                    updateTotal();

                    if (ticketsAmount[0] == 0) {
                        disableButton(buttonCYMinus);
                    }
                }
            }
        });

        ImageView buttonCYPlus = view.findViewById(R.id.buttonChildYoungPlus);
        buttonCYPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus has no upper bound; after the increment the count is at least one, so the
                // minus button is re-enabled.
                ticketsAmount[0]++;
                int amount = ticketsAmount[0];
                textChildYoung.setText(Integer.toString(amount));
                updateTotal();

                if (ticketsAmount[0] >= 0) {
                    enableButton(buttonCYMinus);
                }
            }
        });


        // Older children follow the same pattern in slot 1.
        final TextView textChildOld = view.findViewById(R.id.textChildOld);
        final ImageView buttonCOMinus = view.findViewById(R.id.buttonChildOldMinus);
        buttonCOMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketsAmount[1] != 0) {
                    ticketsAmount[1]--;
                    int amount = ticketsAmount[1];
                    textChildOld.setText(Integer.toString(amount));
                    updateTotal();

                    if (ticketsAmount[1] == 0) {
                        disableButton(buttonCOMinus);
                    }
                }
            }
        });


        ImageView buttonCOPlus = view.findViewById(R.id.buttonChildOldPlus);
        buttonCOPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ticketsAmount[1]++;
                int amount =  ticketsAmount[1];
                textChildOld.setText(Integer.toString(amount));
                updateTotal();

                if (ticketsAmount[1] >= 0) {
                    enableButton(buttonCOMinus);
                }
            }
        });

        /* Adult */
        final TextView textAdult = view.findViewById(R.id.textAdult);
        // Adults use slot 2, with the same guarded minus and unbounded plus.
        final ImageView buttonAdultMinus = view.findViewById(R.id.buttonAdultMinus);
        buttonAdultMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketsAmount[2] != 0) {
                    ticketsAmount[2]--;
                    int amount = ticketsAmount[2];
                    textAdult.setText(Integer.toString(amount));
                    updateTotal();

                    if (ticketsAmount[2] == 0) {
                        disableButton(buttonAdultMinus);
                    }
                }
            }
        });


        ImageView buttonAdultPlus = view.findViewById(R.id.buttonAdultPlus);
        buttonAdultPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ticketsAmount[2]++;
                int amount = ticketsAmount[2];
                textAdult.setText(Integer.toString(amount));
                updateTotal();

                if (ticketsAmount[2] >= 0) {
                    enableButton(buttonAdultMinus);
                }
            }
        });

        /* Elder */
        final TextView textElder = view.findViewById(R.id.textElder);
        // Seniors use slot 3, with the same guarded minus and unbounded plus.
        final ImageView buttonElderMinus = view.findViewById(R.id.buttonElderMinus);
        buttonElderMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketsAmount[3] != 0) {
                    ticketsAmount[3]--;
                    int amount = ticketsAmount[3];
                    textElder.setText(Integer.toString(amount));
                    updateTotal();

                    if (ticketsAmount[3] == 0) {
                        disableButton(buttonElderMinus);
                    }
                }
            }
        });


        ImageView buttonElderPlus = view.findViewById(R.id.buttonElderPlus);
        buttonElderPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ticketsAmount[3]++;
                int amount = ticketsAmount[3];
                textElder.setText(Integer.toString(amount));
                updateTotal();

                if (ticketsAmount[3] >= 0) {
                    enableButton(buttonElderMinus);
                }
            }
        });


        mAcceptButton = view.findViewById(R.id.buttonAcceptMultiple);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Traveler> listTravelers = new ArrayList<>();

                // Only non-zero categories become Traveler entries, in slot order. Choosing a
                // single category therefore gives a one-entry list, which SpecialTravelFragment
                // shows as an amount and type instead of a total.
                if (ticketsAmount[0] != 0) {
                    listTravelers.add(new Traveler(TicketType.CHILD_YOUNG_UNDER_12, ticketsAmount[0]));
                }
                if (ticketsAmount[1] != 0) {
                    listTravelers.add(new Traveler(TicketType.CHILD_OLD_OVER_12, ticketsAmount[1]));
                }
                if (ticketsAmount[2] != 0) {
                    listTravelers.add(new Traveler(TicketType.ADULT, ticketsAmount[2]));
                }
                if (ticketsAmount[3] != 0) {
                    listTravelers.add(new Traveler(TicketType.SENIOR, ticketsAmount[3]));
                }

                Travelers travelers = new Travelers();
                travelers.setListTravelers(listTravelers);

                Intent intent = new Intent();
                // The extra key and the result code are the ones
                // SpecialTravelFragment.onActivityResult checks before it reads the parcel.
                intent.putExtra("RETURN_TICKET_TYPE", travelers);

                /* Return result */
                getActivity().setResult(Constants.RequestCodes.RESULT_TICKET_TYPE, intent);
                // Finishing after setResult delivers the intent to whichever caller started this
                // activity for a result.
                getActivity().finish();
            }
        });

        List<Traveler> travelersList;
        // The argument takes precedence; without one, the current Trip's travelers seed the
        // counters.
        if (mAdditionalTicket == null) {
            travelersList = Trip.getInstance().getTravelers().getListTravelers();
        } else {
            travelersList = mAdditionalTicket.getTravelers().getListTravelers();
        }

        /* Getting values from ticket type */
        for (Traveler traveler : travelersList) {
            // Each matching entry overwrites its slot, so if a type appears twice the later amount
            // wins; types outside these four are ignored.
            if (traveler.getType() == TicketType.CHILD_YOUNG_UNDER_12) {
                ticketsAmount[0] = traveler.getAmount();
            }
            if (traveler.getType() == TicketType.CHILD_OLD_OVER_12) {
                ticketsAmount[1] = traveler.getAmount();
            }
            if (traveler.getType() == TicketType.ADULT) {
                ticketsAmount[2] = traveler.getAmount();
            }
            if (traveler.getType() == TicketType.SENIOR) {
                ticketsAmount[3] = traveler.getAmount();
            }
        }

        // Zero slots keep the layout's initial label and get a disabled minus button, while
        // non-zero slots show their prefilled count.
        if (ticketsAmount[0] == 0) {
            disableButton(buttonCYMinus);
        } else {
            textChildYoung.setText(Integer.toString(ticketsAmount[0]));
        }
        if (ticketsAmount[1] == 0) {
            disableButton(buttonCOMinus);
        } else {
            textChildOld.setText(Integer.toString(ticketsAmount[1]));
        }
        if (ticketsAmount[2] == 0) {
            disableButton(buttonAdultMinus);
        } else {
            textAdult.setText(Integer.toString(ticketsAmount[2]));
        }
        if (ticketsAmount[3] == 0) {
            disableButton(buttonElderMinus);
        } else {
            textElder.setText(Integer.toString(ticketsAmount[3]));
        }

        // Sets the total label and the accept state for the prefilled counts: for example, counts
        // of 0, 1, 2, 0 show 3 and enable accept, and with no prefill the total is 0 and accept
        // starts disabled.
        updateTotal();

        return view;
    }

    /**
     * Sums all four slots. It reads mAcceptButton and mTextTotalTravelers, so it may only run
     * after onCreateView has assigned both.
     */
    public void updateTotal() {
        int ticketsTotal = 0;
        for (int i : ticketsAmount) {
            ticketsTotal += i;
        }

        /* Check if button has to disabled / enabled */
        if (ticketsTotal == 0) {
            disableButton(mAcceptButton);
        } else {
            enableButton(mAcceptButton);
        }

        mTextTotalTravelers.setText(Integer.toString(ticketsTotal));
    }

    /* Set the button to be disabled and visual feedback */
    public void disableButton(View button) {
        // A disabled view no longer fires its click listener, and the low alpha greys it out.
        button.setAlpha(0.2f);
        button.setEnabled(false);
    }

    /* Set the button to be enabled and visual feedback */
    public void enableButton(View button) {
        // Restores full opacity and lets clicks through again; calling it on a button that is
        // already enabled changes nothing.
        button.setAlpha(1f);
        button.setEnabled(true);
    }
}
