/*
 * Lets the user buy a bicycle addition ticket by choosing a count from 1 to 4 and an optional
 * departure date and time. Every change goes through prepareTrip, which copies the current choices
 * into an AdditionalTicket and, when asked, sends it to the presenter for pricing; the answer
 * comes back in returnPrice and updates the buy button. Date and time are chosen in order: the
 * date picker stores the day in mSelectedDate, then opens the time picker, whose callback combines
 * both into mSelectedDateTime. "Depart now" is recognised by the time label still showing its
 * default text, and buying hands the converted order to SingleAdditionActivity.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.SingleAdditionContract;
import dk.oblarel.ntapp.mvp.presenter.SingleAdditionPresenter;
import dk.oblarel.ntapp.mvp.views.SingleAdditionActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.views.BuyButton;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the contract view for the presenter, which calls returnPrice, and as the listener for
 * both picker dialogs.
 */
public class SingleBicycleFragment extends Fragment implements SingleAdditionContract.View, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private SingleAdditionContract.Presenter mPresenter;
    private TextView mDateTime;
    private ConstraintLayout mTimePickerLayout;
    private ImageView mResetImage;
    private BuyButton mPurchaseButton;
    /**
     * Day picked in the date dialog, held only until onTimeSet merges it with the chosen time.
     */
    private Date mSelectedDate;
    /**
     * One Addition reused for the whole session; prepareTrip writes the current amount into it and
     * attaches it to the ticket.
     */
    private final Addition addBicycle = new Addition();

    /**
     * Null means no chosen time, in which case the label shows its default text and the trip
     * departs now.
     */
    private Date mSelectedDateTime = null;
    /**
     * Bicycle count, kept between 1 and 4 by enabling and disabling the plus and minus buttons.
     */
    private int amount = 1;

    private AdditionalTicket additionalTicket = null;

    public static SingleBicycleFragment newInstance() {
        return new SingleBicycleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_single_bicycle, container, false);

        // Set the presenter
        mPresenter = new SingleAdditionPresenter(this, this.getContext());

        // A fresh ticket for every created view, typed as BIKE on both its own addition and the
        // reused one.
        additionalTicket = new AdditionalTicket();
        additionalTicket.getAddition().setType(TicketType.BIKE);
        addBicycle.setType(TicketType.BIKE);

        // A non-zero amount already on the fresh ticket seeds the counter; otherwise it starts at
        // 1.
        if (additionalTicket.getAddition() != null && additionalTicket.getAddition().getAmount() != 0) {
            amount = additionalTicket.getAddition().getAmount();
        }

        mDateTime = view.findViewById(R.id.setTimeText);
        mTimePickerLayout = view.findViewById(R.id.layoutTimePicker);
        mTimePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mResetImage = view.findViewById(R.id.imageResetTime);
        mResetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting restores the default label, which prepareTrip reads as "depart now",
                // and then reprices.
                mSelectedDateTime = null;
                mDateTime.setText(getString(R.string.main_purchase_time_default));
                mResetImage.setVisibility(View.GONE);
                prepareTrip(true);
            }
        });

        final ImageView buttonBicyclePlus = view.findViewById(R.id.buttonBicyclePlus);
        final TextView counterBicycle = view.findViewById(R.id.counterBicycle);
        counterBicycle.setText(String.valueOf(amount));
        final ImageView buttonBicycleMinus = view.findViewById(R.id.buttonBicycleMinus);

        buttonBicycleMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 the press changes nothing, but a new price is still requested.
                if (amount != 1) {
                    amount--;
                    counterBicycle.setText(Integer.toString(amount));
                    addBicycle.setAmount(amount);

                    if (amount == 1) {
                        Common.disableView(buttonBicycleMinus);
                    }

                    // Once below the cap of 4 the plus button becomes usable again.
                    if (amount < 4) {
                        Common.enableView(buttonBicyclePlus);
                    }
                }

                prepareTrip(true);
            }
        });

        buttonBicyclePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper check here; the cap relies on the plus button being disabled when
                // amount reaches 4.
                amount++;
                counterBicycle.setText(Integer.toString(amount));
                addBicycle.setAmount(amount);

                if (amount >= 1) {
                    Common.enableView(buttonBicycleMinus);
                }

                if (amount == 4) {
                    Common.disableView(buttonBicyclePlus);
                }

                prepareTrip(true);
            }
        });

        // The counter starts at its minimum, so minus starts disabled.
        if (amount == 1) {
            Common.disableView(buttonBicycleMinus);
        }

        // The reset icon is shown only after a time has been chosen.
        if (mDateTime.getText().equals(getString(R.string.main_purchase_time_default))) {
            mResetImage.setVisibility(View.GONE);
        }

        mPurchaseButton = view.findViewById(R.id.fragment_single_bicycle_buybutton);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the ticket fields without a new price request; the price passed on is
                // the one stored by the last returnPrice.
                prepareTrip(false);

                // The host activity must be a SingleAdditionActivity for the purchase hand-off.
                OrderTicket orderTicket = OrderTicket.convertAdditionalTicket(additionalTicket, getContext());

                ((SingleAdditionActivity) getActivity()).purchaseTicket(orderTicket, additionalTicket.getPrice(), additionalTicket.getPriceOld());
            }
        });

        // Requests the first price as soon as the view is built.
        prepareTrip(true);

        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        Calendar dateTime = Calendar.getInstance();
        // Calendar months are zero-based, matching monthOfYear; the time of day is replaced later
        // in onTimeSet.
        dateTime.set(year, monthOfYear, dayOfMonth);
        mSelectedDate = dateTime.getTime();

        // Chains straight into the time picker so a date is always followed by a time.
        showTimePicker();

    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        // Needs mSelectedDate from onDateSet; the year, month and day come from it and the hour,
        // minute and second from the dialog.
        Calendar date = Calendar.getInstance();

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(mSelectedDate);
        date.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DATE), hourOfDay, minute, second);
        mSelectedDateTime = date.getTime();
        // The label leaves out the year, which the 60-day picker range makes less needed.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK"));

        mDateTime.setText(simpleDateFormat.format(mSelectedDateTime));
        mResetImage.setVisibility(View.VISIBLE);
        // Once the label no longer shows the default text, prepareTrip keeps this time and clears
        // the depart-now flag.
        additionalTicket.setDateTime(mSelectedDateTime);

        prepareTrip(true);

    }

    @Override
    public void returnPrice(OrderPrice orderPrice) {
        // Ends the loading state that prepareTrip started.
        mPurchaseButton.setIsLoading(false);
        NTSnackbarHelper.handleAndShowMessages(getContext(), orderPrice.getMessages(), getView());
        // The app total is the price charged; the standard total is kept as the old price for the
        // purchase call.
        additionalTicket.setPrice(orderPrice.getAppTotal());
        additionalTicket.setPriceOld(orderPrice.getStandardTotal());

        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        // With "#.##" and CEILING, 35.5 gives "35.5,-" and 20.0 gives "20,-".
        String totalToPay = df.format(additionalTicket.getPrice()) + ",-";

        mPurchaseButton.setRightText(totalToPay);

        // A zero total keeps the buy button disabled.
        if (additionalTicket.getPrice() != 0) {
            Common.enableView(mPurchaseButton);
        } else {
            Common.disableView(mPurchaseButton);
        }

    }

    private void showDatePicker() {

        Calendar date = Calendar.getInstance();
        DatePickerDialog datePickerDialog;

        // Preselects the chosen date, or today when none is set.
        if (mSelectedDateTime == null) {
            datePickerDialog = DatePickerDialog.newInstance(this,
                    date.get(Calendar.YEAR), // Initial year selection
                    date.get(Calendar.MONTH), // Initial month selection
                    date.get(Calendar.DAY_OF_MONTH) // Initial day selection
            );
        } else {
            Calendar savedDate = Calendar.getInstance();
            savedDate.setTime(mSelectedDateTime);

            datePickerDialog = DatePickerDialog.newInstance(this,
                    savedDate.get(Calendar.YEAR), // Initial year selection
                    savedDate.get(Calendar.MONTH), // Initial month selection
                    savedDate.get(Calendar.DAY_OF_MONTH) // Initial day selection
            );
        }

        // Moves the maximum 60 days ahead; a day of month of 25 becomes 85, which the lenient
        // Calendar rolls forward into a later month.
        date.set(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH) + 60
        );

        datePickerDialog.setThemeDark(true);
        // Dates before today cannot be picked.
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.setMaxDate(date);
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorButton));
        // These picker dialogs are shown through the activity's framework fragment manager.
        datePickerDialog.show(getActivity().getFragmentManager(), "DATEPICKER");
    }

    private void showTimePicker() {

        TimePickerDialog timePickerDialog;

        Calendar calendar = Calendar.getInstance();
        if (mSelectedDateTime == null) {
            // Preselects the saved time, or the current time, in 24-hour format.
            timePickerDialog = TimePickerDialog.newInstance(this,
                    calendar.get(Calendar.HOUR_OF_DAY), // Initial hour selection
                    calendar.get(Calendar.MINUTE), // Initial minute selection
                    true // Is 24h format
            );
        } else {
            Calendar savedDate = Calendar.getInstance();
            savedDate.setTime(mSelectedDateTime);

            timePickerDialog = TimePickerDialog.newInstance(this,
                    savedDate.get(Calendar.HOUR_OF_DAY), // Initial hour selection
                    savedDate.get(Calendar.MINUTE), // Initial minute selection
                    true // Is 24h format
            );
        }

        timePickerDialog.setThemeDark(true);
        timePickerDialog.setAccentColor(getResources().getColor(R.color.colorButton));
        timePickerDialog.show(getActivity().getFragmentManager(), "TIMEPICKER");

    }

    /**
     * Syncs the count and departure choice into the ticket; with getPrice true it also shows
     * loading and asks the presenter for a price, which arrives in returnPrice.
     */
    private void prepareTrip(boolean getPrice) {

        addBicycle.setAmount(amount);
        additionalTicket.setAddition(addBicycle);

        boolean departNow = false;

        // The default label means "now": the departure is set two minutes ahead, and the lenient
        // Calendar rolls minute 59 plus 2 into minute 1 of the next hour.
        if (mDateTime.getText().toString().equals(getString(R.string.main_purchase_time_default))) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 2);
            additionalTicket.setDateTime(c.getTime());
            additionalTicket.setDepartNow(true);
            departNow = true;
        } else {
            additionalTicket.setDepartNow(false);
        }

        if (getPrice) {
            mPurchaseButton.setIsLoading(true);
            OrderTicket orderTicket = OrderTicket.convertAdditionalTicket(additionalTicket, getContext());
            // Marks the converted order as added for departure now, using the flag worked out
            // above.
            orderTicket.getAdditionalTicket().setAddedAsNow(departNow);
            mPresenter.getPrice(orderTicket);
        }

    }

}
