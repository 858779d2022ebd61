/*
 * Lets the user set up a travel pass for 24, 48 or 72 hours, building it in one TravelPass that
 * every handler shares. onCreateView binds the views and seeds the pass with one traveler from
 * Common.getTravelerByBirthday and the first duration. It then wires the listeners: the radio
 * group updates the valid hours, the date row opens a DatePickerDialog whose onDateSet stores the
 * chosen day, and the reset icon clears that day. Tapping the ticket-type row starts
 * TicketTypeActivity for a result, and onActivityResult swaps in the returned Travelers and
 * redraws the traveler text. The purchase button falls back to the current moment when no date was
 * picked.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.TravelPass;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.mvp.views.TicketTypeActivity;
import dk.oblarel.ntapp.utils.Common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("ConstantConditions")
public class SpecialTravelFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /* Views */
    private ImageView mResetImage;
    private TextView mDateTime;
    private ConstraintLayout mTimePickerLayout;
    private RadioButton mOptionOne;
    private RadioButton mOptionTwo;
    private RadioButton mOptionThree;
    private RadioGroup mOptionGroup;
    private TextView mTravelersText;
    private RelativeLayout mPurchaseButton;
    private ConstraintLayout mTicketTypeLayout;
    private TextView mPurchaseButtonRight;
    private TextView mPurchaseButtonLeft;
    private ImageView mClockImage;

    /**
     * Day chosen in the picker, or null when none is chosen or after a reset; showDatePicker opens
     * on this day when it is set.
     */
    private Date mSelectedDate;

    /**
     * Shared by every listener below; it collects the travelers, valid hours and date that this
     * screen assembles.
     */
    private TravelPass travelPass = new TravelPass();

    public static SpecialTravelFragment newInstance() {
        return new SpecialTravelFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_travel, container, false);

        // Must run first, because every listener below dereferences the fields it assigns.
        initialiseUI(view);

        // Starts with exactly one traveler entry, which the posted runnable below reads as element
        // 0.
        Travelers travelers = new Travelers();
        travelers.addTraveler(Common.getTravelerByBirthday(getContext()));
        travelPass.setTravelers(travelers);
        // Set directly because option one is checked below before the group listener is attached,
        // so that listener does not fire for the initial state.
        travelPass.setValidHours(hoursOne);
        mOptionOne.setChecked(true);


        mTimePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mResetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mSelectedDate makes the next picker open on today. travelPass keeps any
                // date set earlier, but the purchase handler replaces it with now because the
                // label is back to the default text.
                mSelectedDate = null;
                mDateTime.setText(getString(R.string.special_travel_time_default));
                mResetImage.setVisibility(View.GONE);
            }
        });

        mOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the buttons rather than checkedId; if none is checked, the valid hours
                // stay unchanged.
                if (mOptionOne.isChecked()) {
                    travelPass.setValidHours(hoursOne);
                } else if (mOptionTwo.isChecked()) {
                    travelPass.setValidHours(hoursTwo);
                } else if (mOptionThree.isChecked()) {
                    travelPass.setValidHours(hoursThree);
                }
            }
        });

        // Comparing the label with the default string tells whether a date is shown, and the reset
        // icon stays visible only when one is.
        if (mDateTime.getText().equals(getString(R.string.special_travel_time_default))) {
            mResetImage.setVisibility(View.GONE);
        }

        mTicketTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TicketTypeActivity.class);
                // The result comes back in onActivityResult under this same request code.
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_TICKET_TYPE);
            }
        });

        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing the label text is how this handler tells whether a date was picked;
                // when one was, onDateSet has already stored it on travelPass.
                if (mDateTime.getText().toString().equals(getString(R.string.special_travel_time_default))) {
                    Date date = Calendar.getInstance().getTime();
                    travelPass.setDate(date);
                }
            }
        });

        /* Fill in the traveler text once the view has been posted */
        view.post(new Runnable() {
            @Override
            public void run() {
                // Runs from the view's message queue after onCreateView returns, and relies on the
                // list holding at least the traveler added above; for example, an amount of 1
                // reads as "1 x " followed by the type text.
                String travelerString = travelPass.getTravelers().getListTravelers().get(0).getAmount() + " x " + TicketType.getTypeText(getContext(), travelPass.getTravelers().getListTravelers().get(0).getType());
                mTravelersText.setText(travelerString);
            }
        });


        return view;
    }

    /**
     * Instance initialisers run before onCreateView wherever they sit in the class, so these
     * already hold 24, 48 and 72 when the seeding code reads hoursOne.
     */
    private int hoursOne = 24;
    private int hoursTwo = 48;
    private int hoursThree = 72;

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as Calendar expects. Only the date fields are set, so hour, minute
        // and second keep the current time of day.
        calendar.set(year, month, day);
        mSelectedDate = calendar.getTime();

        // Formats in Danish, so picking day 5 of month index 2 shows "5. marts".
        SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM", Locale.forLanguageTag("da-DK"));
        mDateTime.setText(dateFormat.format(mSelectedDate));
        mResetImage.setVisibility(View.VISIBLE);

        // Picking a date is the only path that stores a user-chosen day on the pass.
        travelPass.setDate(mSelectedDate);
    }

    /* Open a date picker dialog */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();

        // Creating a DatePickerDialog instance
        DatePickerDialog datePickerDialog;

        // Opens on today when nothing is chosen, otherwise on the chosen day, so reopening the
        // picker keeps the selection.
        if (mSelectedDate == null) {
            datePickerDialog = DatePickerDialog.newInstance(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DATE)
            );
        } else {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(mSelectedDate);

            datePickerDialog = DatePickerDialog.newInstance(
                    this,
                    selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DATE)
            );
        }

        // Setting dark theme instead of the default light
        datePickerDialog.setThemeDark(true);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorButton));

        // Show picker
        datePickerDialog.show(getActivity().getFragmentManager(), "DATEPICKER");
    }

    /* Update UI of travelers */
    private void updateTravelersUI() {
        // A single entry means one ticket type and is shown as its amount and type text. Several
        // entries are summed, so 2 adults and 1 child give "3 x " plus the generic traveler label.
        if (travelPass.getTravelers().getSize() == 1) {
            String travelerString = travelPass.getTravelers().getListTravelers().get(0).getAmount() + " x " + TicketType.getTypeText(getContext(), travelPass.getTravelers().getListTravelers().get(0).getType());
            mTravelersText.setText(travelerString);
        } else {
            String travelerString = travelPass.getTravelers().getTotalTravelers() + " x " + getString(R.string.ticket_type_traveler);
            mTravelersText.setText(travelerString);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must match; any other result code leaves the pass and the label untouched.
        if ((requestCode == Constants.RequestCodes.REQUEST_TICKET_TYPE) && (resultCode == Constants.RequestCodes.RESULT_TICKET_TYPE)) {
            Travelers travelers;

            // The key is the one TicketTypeMultipleFragment puts into its result intent.
            travelers = data.getExtras().getParcelable("RETURN_TICKET_TYPE");

            if (travelers != null) {
                // The old list is cleared before the new Travelers replace it. When the extra is
                // null the existing travelers stay, and the label is still redrawn from them.
                travelPass.getTravelers().clearList();
                travelPass.setTravelers(travelers);
            }

            updateTravelersUI();
        }
    }

    /**
     * Looks up the views that onCreateView and its listeners use; it must run on the freshly
     * inflated layout before any listener is attached.
     */
    private void initialiseUI(View view) {
        mResetImage = view.findViewById(R.id.imageResetTime);
        mTimePickerLayout = view.findViewById(R.id.layoutTimePicker);
        mDateTime = view.findViewById(R.id.setTimeText);
        mOptionOne = view.findViewById(R.id.buttonOptionOne);
        mOptionTwo = view.findViewById(R.id.buttonOptionTwo);
        mOptionThree = view.findViewById(R.id.buttonOptionThree);
        mOptionGroup = view.findViewById(R.id.layoutToggleButton);
        mTravelersText = view.findViewById(R.id.setTicketTypeText);
        mTicketTypeLayout = view.findViewById(R.id.layoutTicketType);
        mPurchaseButton = view.findViewById(R.id.buttonPurchaseTicket);
        mPurchaseButtonRight = view.findViewById(R.id.textPurchaseRight);
        mPurchaseButtonLeft = view.findViewById(R.id.textPurchaseLeft);
    }
}
