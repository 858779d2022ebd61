/*
 * Lets the user set up a single additional ticket, choosing how many travelers of which type and
 * when to depart, and shows a live price on the buy button. onCreateView reuses the ticket held by
 * SingleAdditionActivity or builds one from the birthday-derived traveler, then wires the date and
 * time pickers, the traveler-type screen and the buy button. A picked time, a reset time or
 * returned travelers each go through prepareTrip(true), which stamps the departure on
 * mAdditionalTicket and asks the presenter for a price. returnPrice writes that price back onto
 * the same ticket and the button. The time label doubles as state: while it shows the default
 * text, the ticket is treated as departing now.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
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
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.SingleAdditionContract;
import dk.oblarel.ntapp.mvp.presenter.SingleAdditionPresenter;
import dk.oblarel.ntapp.mvp.views.SingleAdditionActivity;
import dk.oblarel.ntapp.mvp.views.TicketTypeActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.views.BuyButton;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SingleTicketFragment extends Fragment implements SingleAdditionContract.View, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Date half of the user's choice, held by onDateSet until onTimeSet combines it with the
     * picked time.
     */
    private Date mSelectedDate;
    /**
     * Full chosen departure, or null while none is chosen or after a reset; it seeds both pickers
     * with the previous choice.
     */
    private Date mSelectedDateTime = null;
    private ConstraintLayout mTimePickerLayout;
    private ConstraintLayout mTicketTypeLayout;
    private TextView mTravelersText;
    private TextView mDateTime;
    private ImageView mResetImage;
    private BuyButton mPurchaseButton;
    private SingleAdditionContract.Presenter mPresenter;
    /**
     * Ticket being edited; the pickers, the traveler screen and the price callback all write into
     * this one object, and it is what the purchase hands to the activity.
     */
    private AdditionalTicket mAdditionalTicket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_ticket, container, false);
        mPresenter = new SingleAdditionPresenter(this, getContext());
        /*
        if there are data from previous activity use it
        if not create a new (this is the first time)
         */
        if (((SingleAdditionActivity) getActivity()).getAdditionalTicket() != null) {
            mAdditionalTicket = ((SingleAdditionActivity) getActivity()).getAdditionalTicket();
            // The addition's type follows the first traveler in the list, so a reused ticket keeps
            // its type in step with its travelers.
            mAdditionalTicket.getAddition().setType(mAdditionalTicket.getTravelers().getListTravelers().get(0).getType());
        } else {
            mAdditionalTicket = new AdditionalTicket();
            // A fresh ticket starts with one traveler whose type comes from the user's birthday,
            // and the addition takes that same type.
            Traveler traveler = Common.getTravelerByBirthday(getContext());
            mAdditionalTicket.getTravelers().addTraveler(traveler);
            mAdditionalTicket.getAddition().setType(traveler.getType());
        }

        mDateTime = view.findViewById(R.id.setTimeText);
        mTimePickerLayout = view.findViewById(R.id.layoutTimePicker);
        // Tapping the time row starts a two-step chain: the date picker opens first, onDateSet
        // then opens the time picker, and onTimeSet stores the result.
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
                // Reset puts the label back to the default text, which is what prepareTrip checks
                // to switch the ticket to departing now; the price is then fetched again for that
                // time.
                mSelectedDateTime = null;
                mDateTime.setText(getString(R.string.main_purchase_time_default));
                mResetImage.setVisibility(View.GONE);
                prepareTrip(true);
            }
        });
        mTravelersText = view.findViewById(R.id.setTicketTypeText);
        mTicketTypeLayout = view.findViewById(R.id.layoutTicketType);
        mTicketTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current ticket is passed along so the type screen can show its travelers;
                // the answer comes back in onActivityResult under REQUEST_TICKET_TYPE.
                Intent intent = new Intent(getContext(), TicketTypeActivity.class);
                intent.putExtra("TICKET_TYPE_ADDITIONAL_TICKET", mAdditionalTicket);
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_TICKET_TYPE);
            }
        });

        mPurchaseButton = view.findViewById(R.id.fragment_single_ticket_buybutton);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if user has not selected a departure yet, use "now".
                if (mDateTime.getText().toString().equals(getString(R.string.main_purchase_time_default))) {
                    Date date = Calendar.getInstance().getTime();
                    mAdditionalTicket.setDateTime(date);
                }
                prepareTrip(false); // there we don't need to retrieve the price again as this has been done before

                // The ticket now carries the prices from the last returnPrice, and both the new
                // and the old price go to the activity with the order.
                OrderTicket orderTicket = OrderTicket.convertAdditionalTicket(mAdditionalTicket, getContext());
                ((SingleAdditionActivity) getActivity()).purchaseTicket(orderTicket, mAdditionalTicket.getPrice(), mAdditionalTicket.getPriceOld());
            }
        });

        // hide resetButton if there is no date/time set
        if (mDateTime.getText().equals(getString(R.string.main_purchase_time_default)))
            mResetImage.setVisibility(View.GONE);

        // Posted so it runs after the view is created; updateTravelersUI then rewrites the label
        // and triggers the first price fetch, so the button gets a price without any user action.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mAdditionalTicket != null && mAdditionalTicket.getTravelers() != null && mAdditionalTicket.getTravelers().getListTravelers() != null && mAdditionalTicket.getTravelers().getListTravelers().size() > 0) {
                    Traveler wantedTraveler = mAdditionalTicket.getTravelers().getListTravelers().get(0);
                    String travelerText = "" + wantedTraveler.getAmount() + " x " +
                            TicketType.getTypeText(getContext(), wantedTraveler.getType());
                    mTravelersText.setText(travelerText);

                    updateTravelersUI();
                }
            }
        });
        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // monthOfYear is passed straight to Calendar.set, whose months count from 0; the hour and
        // minute stay at the current time here and are replaced in onTimeSet.
        calendar.set(year, monthOfYear, dayOfMonth);
        mSelectedDate = calendar.getTime();

        // Called when the date has been picked. Move along and show them a timepicker
        showTimePicker();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar calendarChosenDate = Calendar.getInstance();
        Calendar calendarChosenDateTime = Calendar.getInstance();
        calendarChosenDate.setTime(mSelectedDate);
        // Year, month and day come from the picked date, while hour, minute and second come from
        // the time picker.
        calendarChosenDateTime.set(calendarChosenDate.get(Calendar.YEAR), calendarChosenDate.get(Calendar.MONTH), calendarChosenDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
        mSelectedDateTime = calendarChosenDateTime.getTime();

        // Danish-style label, e.g. 5 March at 14:30 shows as "5. marts, 14:30"; once the label
        // differs from the default text, prepareTrip stops treating the trip as departing now.
        SimpleDateFormat format = new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK"));
        mDateTime.setText(format.format(mSelectedDateTime));
        // show resetView
        mResetImage.setVisibility(View.VISIBLE);
        // update mAdditionalTicket
        mAdditionalTicket.setDateTime(mSelectedDateTime);
        // prepare trip
        prepareTrip(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.RequestCodes.REQUEST_TICKET_TYPE) {
            if (resultCode == Constants.RequestCodes.RESULT_TICKET_TYPE) {
                // On the matching result code the returned Travelers replace the ticket's list; a
                // null extra leaves the list as it was, but the label and price are refreshed
                // either way.
                Travelers travelers = data.getExtras().getParcelable("RETURN_TICKET_TYPE");
                if (travelers != null) {
                    mAdditionalTicket.getTravelers().clearList();
                    mAdditionalTicket.setTravelers(travelers);
                }

                updateTravelersUI();
            }
        }
    }

    @Override
    public void returnPrice(OrderPrice orderPrice) {
        // the price has been retrieved: Turn off button loading animation
        mPurchaseButton.setIsLoading(false);

        // Any messages sent with the price are shown in a snackbar over this fragment's view.
        NTSnackbarHelper.handleAndShowMessages(getContext(), orderPrice.getMessages(), this.getView());

        mAdditionalTicket.setPrice(orderPrice.getAppTotal());
        mAdditionalTicket.setPriceOld(orderPrice.getStandardTotal());

        // round the price off
        DecimalFormat df = new DecimalFormat("#.##");
        // CEILING rounds up at the second decimal and "#.##" drops trailing zeros, so 19.991
        // becomes "20" and 12.5 stays "12.5"; ",-" is then appended, giving e.g. "20,-".
        df.setRoundingMode(RoundingMode.CEILING);

        // update buyButton with price
        String formattedPrice = df.format(mAdditionalTicket.getPrice()) + ",-";
        mPurchaseButton.setRightText(formattedPrice);

        // A price of exactly zero leaves the button disabled, so nothing can be bought until a
        // non-zero price arrives.
        if (mAdditionalTicket.getPrice() != 0.0)
            Common.enableView(mPurchaseButton);
        else
            Common.disableView(mPurchaseButton);
    }

    /**
     * Opens on the last chosen date if there is one, otherwise on today; the selectable range runs
     * from today to 60 days ahead.
     */
    private void showDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd;
        if (mSelectedDateTime == null)
            dpd = DatePickerDialog.newInstance(SingleTicketFragment.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        else {
            Calendar selectedDateTimeCalendar = Calendar.getInstance();
            selectedDateTimeCalendar.setTime(mSelectedDateTime);
            dpd = DatePickerDialog.newInstance(SingleTicketFragment.this, selectedDateTimeCalendar.get(Calendar.YEAR), selectedDateTimeCalendar.get(Calendar.MONTH), selectedDateTimeCalendar.get(Calendar.DAY_OF_MONTH));
        }
        // setup max date (today + 60 days)
        Calendar maxDate = Calendar.getInstance();
        // Calendar is lenient by default, so a day past the month's end rolls forward: from 20
        // March, day 80 of March becomes 19 May.
        maxDate.set(maxDate.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 60);
        dpd.setThemeDark(true);
        dpd.setMinDate(Calendar.getInstance());
        dpd.setMaxDate(maxDate);
        dpd.setAccentColor(getResources().getColor(R.color.colorButton));
        dpd.show(getActivity().getFragmentManager(), "DATEPICKER");
    }

    /**
     * Called from onDateSet; opens at the previously chosen time if there is one, else at the
     * current hour and minute, in 24-hour mode.
     */
    private void showTimePicker() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog;

        if (mSelectedDateTime == null)
            dialog = TimePickerDialog.newInstance(SingleTicketFragment.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        else {
            Calendar selectedDateTimeCalendar = Calendar.getInstance();
            selectedDateTimeCalendar.setTime(mSelectedDateTime);
            dialog = TimePickerDialog.newInstance(SingleTicketFragment.this, selectedDateTimeCalendar.get(Calendar.HOUR_OF_DAY), selectedDateTimeCalendar.get(Calendar.MINUTE), true);
        }

        dialog.setThemeDark(true);
        dialog.setAccentColor(getResources().getColor(R.color.colorButton));
        dialog.show(getActivity().getFragmentManager(), "TIMEPICKER");
    }

    /**
     * One traveler entry shows "amount x type"; several entries show the total count with the
     * generic traveler word, adding an English plural "s" unless the device language is Danish, so
     * 2 adults and 1 child give "3 x " plus that word and "s". It always ends by fetching the
     * price again.
     */
    private void updateTravelersUI() {
        if (mAdditionalTicket.getTravelers().getSize() == 1) {
            String travelerText = "" + mAdditionalTicket.getTravelers().getListTravelers().get(0).getAmount() + " x " +
                    TicketType.getTypeText(getContext(), mAdditionalTicket.getTravelers().getListTravelers().get(0).getType());
            mTravelersText.setText(travelerText);
        } else {
            //If there are multiple types of travelers
            String totalTravelersText = "" + mAdditionalTicket.getTravelers().getTotalTravelers() + " x " + getString(R.string.ticket_type_traveler);

            if (mAdditionalTicket.getTravelers().getSize() > 1) {
                if (!Locale.getDefault().getLanguage().equals("da")) {
                    totalTravelersText += "s";
                }
            }
            mTravelersText.setText(totalTravelersText);
        }
        //Load price
        prepareTrip(true);
    }

    /**
     * Stamps the departure on the ticket before any price request or purchase: with the default
     * label the ticket departs one minute from now and is flagged departNow, otherwise the time
     * set in onTimeSet stands.
     */
    private void prepareTrip(boolean fetchPriceAfter) {
        boolean addedAsNow = false;
        if (mDateTime.getText().toString().equals(getString(R.string.main_purchase_time_default))) {
            Calendar cal = Calendar.getInstance();
            // Raising MINUTE by one rolls over through the lenient Calendar, so 10:59 becomes
            // 11:00.
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 1);
            mAdditionalTicket.setDateTime(cal.getTime());
            mAdditionalTicket.setDepartNow(true);
            addedAsNow = true;
        } else {
            mAdditionalTicket.setDepartNow(false);
        }

        // fetch the price if requested
        if (fetchPriceAfter) {
            // The button shows loading until returnPrice turns it off; addedAsNow is set on the
            // converted order, not on mAdditionalTicket.
            mPurchaseButton.setIsLoading(true);
            OrderTicket orderTicket = OrderTicket.convertAdditionalTicket(mAdditionalTicket, getContext());
            orderTicket.getAdditionalTicket().setAddedAsNow(addedAsNow);
            mPresenter.getPrice(orderTicket);
        }
    }
}
