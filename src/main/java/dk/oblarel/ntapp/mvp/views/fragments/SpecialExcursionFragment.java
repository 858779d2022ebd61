/*
 * Sells an excursion ticket: the user picks a start time and a quantity of one or two, and the buy
 * button shows the price for that choice. All inputs write into mExcursionTicket, and prepareTrip
 * wraps it in a new OrderTicket and asks the presenter for a price. returnPrice stores the answer
 * in mExcursionPrice and updates the button. A first price request is made as soon as the view is
 * built, and the purchase click reads the total from the last stored price.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.ExcursionTicket;
import dk.oblarel.ntapp.models.restapi.ExcursionPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.SpecialExcursionContract;
import dk.oblarel.ntapp.mvp.presenter.SpecialExcursionPresenter;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.utils.TicketTimeHelper;
import dk.oblarel.ntapp.views.BuyButton;
import dk.oblarel.ntapp.views.IPlusMinusSelectorOnChangeListener;
import dk.oblarel.ntapp.views.ITimePickerCallback;
import dk.oblarel.ntapp.views.PlusMinusSelector;
import dk.oblarel.ntapp.views.TimePickerBox;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SpecialExcursionFragment extends Fragment implements SpecialExcursionContract.View {

    private BuyButton mPurchaseButton;
    private TimePickerBox mTimePickerBox;
    private PlusMinusSelector mPlusMinusSelector;
    private SpecialExcursionPresenter mPresenter;
    /**
     * Built once per view; the selector and time picker callbacks change its quantity and start
     * time in place.
     */
    private ExcursionTicket mExcursionTicket;
    /**
     * Last price from the presenter, null until the first returnPrice; its total is what the
     * purchase passes on.
     */
    private ExcursionPrice mExcursionPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_excursion, container, false);
        mPresenter = new SpecialExcursionPresenter(this, getContext());

        mTimePickerBox = view.findViewById(R.id.fragment_special_excursion_timepickerbox);
        mPlusMinusSelector = view.findViewById(R.id.fragment_special_excursion_amount_plusminusselector);
        mPurchaseButton = view.findViewById(R.id.fragment_special_excursion_purchase_buybutton);
        // The starting time is the current instant, read from a calendar in the Copenhagen zone
        // and formatted by TicketTimeHelper.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
        mExcursionTicket = new ExcursionTicket(mPlusMinusSelector.getCounter(), TicketTimeHelper.getFormattedTime(now.getTime()), true);
        // Quantity is forced to 1 to match the selector's lower bound set just below, whatever its
        // counter held.
        mExcursionTicket.setQuantity(1);

        mPlusMinusSelector.setMinAllowedValue(1);
        mPlusMinusSelector.setMaxAllowedValue(2);

        // Every change of amount fetches a new price; the selector itself keeps the value between
        // 1 and 2.
        mPlusMinusSelector.setOnChangeListener(new IPlusMinusSelectorOnChangeListener() {
            @Override
            public void onChange(int value) {
                mPurchaseButton.setIsLoading(true);
                mExcursionTicket.setQuantity(value);

                // prepare trip and query for prices if conditions are met
                prepareTrip(true);
            }
        });

        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No price request is made here; the order sent for payment is built from the same
                // ticket, and the last total is passed as both price arguments.
                prepareTrip(false);

                OrderTicket orderTicket = new OrderTicket(getContext());
                orderTicket.setExcursionTicket(mExcursionTicket);

                Common.checkPaymentMethod(orderTicket, mExcursionPrice.getTotal(), mExcursionPrice.getTotal(), getActivity());
            }
        });

        mTimePickerBox.setCallback(new ITimePickerCallback() {
            @Override
            public void onTimeSet(int hourOfDay, int minute, int second) {
                // The timestamp is taken from the time box rather than from the callback's hour,
                // minute and second.
                long timestamp = mTimePickerBox.getSelectedDateTime().getTime();

                // correct timestamp for timezone; so it corresponds to UTC
                TimeZone tz = TicketTimeHelper.getTimeZone();
                int offset = tz.getOffset(timestamp);
                // Subtracting the zone's offset at that instant moves the local wall time to UTC,
                // e.g. with a two-hour offset 7,200,000 ms are removed, so 14:00 local becomes
                // 12:00.
                timestamp -= offset;

                // we have our selected date, so format it
                mExcursionTicket.setTicketStartTime(TicketTimeHelper.getFormattedTime(timestamp));

                //If no specified time, then set the default
                if (mTimePickerBox.getTimeText().equals(getString(R.string.main_purchase_time_default))) {
                    // While the box still shows the default text, the converted time is replaced
                    // by the current instant and the ticket is flagged as added as now.
                    mExcursionTicket.setTicketStartTime(TicketTimeHelper.getFormattedTime(Calendar.getInstance().getTime()));
                    mExcursionTicket.setAddedAsNow(true);
                } else {
                    mExcursionTicket.setAddedAsNow(false);
                }

                // prepare trip and query for prices
                prepareTrip(true);
            }

            @Override
            public void onDateSet(int year, int month, int day) {
                // TODO: Check if date is valid. Is it in the past?
                if (mTimePickerBox.getTimeText().equals(getString(R.string.main_purchase_time_default))) {
                    // Same default-text rule as in onTimeSet, but no price is fetched here; that
                    // happens once the time is set or onDoPrepareTrip asks for it.
                    mExcursionTicket.setTicketStartTime(TicketTimeHelper.getFormattedTime(Calendar.getInstance().getTime()));
                    mExcursionTicket.setAddedAsNow(true);
                } else {
                    mExcursionTicket.setAddedAsNow(false);
                }
            }

            @Override
            public void onDoPrepareTrip(boolean getPrice) {
                // The time box decides when the order is rebuilt and whether a price is wanted.
                prepareTrip(getPrice);
            }
        }, getActivity());

        // The button shows loading before the first request; prepareTrip sets it again when it
        // fetches.
        mPurchaseButton.setIsLoading(true);
        // prepare trip and query prices if conditions are met
        prepareTrip(true);

        return view;
    }

    /**
     * Each call wraps the current ticket in a new OrderTicket; with fetchPrice false no request is
     * made.
     */
    private void prepareTrip(boolean fetchPrice) {
        // exit if current fragment has been detached from parent
        if (!isAdded()) return;

        // build ticket
        OrderTicket orderTicket = new OrderTicket(getContext());
        orderTicket.setExcursionTicket(mExcursionTicket);

        // indicate that price is being fetched if conditions are met
        if (fetchPrice) {
            mPurchaseButton.setIsLoading(true);
            mPresenter.getPrice(orderTicket);
        }
    }

    @Override
    public void returnPrice(ExcursionPrice excursionPrice) {

        // store the excursionprice
        mExcursionPrice = excursionPrice;
        // Messages that came with the price are shown in a snackbar over this fragment's view
        // before the button is updated.
        NTSnackbarHelper.handleAndShowMessages(getContext(), mExcursionPrice.getMessages(), this.getView());

        // stop button loading
        mPurchaseButton.setIsLoading(false);

        // round the price off
        DecimalFormat df = new DecimalFormat("#.##");
        // Rounds up at two decimals with "#.##", so 99.001 becomes 99.01 before ",-" is appended;
        // the decimal separator follows the device locale.
        df.setRoundingMode(RoundingMode.CEILING);

        // update buyButton with price
        String formattedPrice = df.format(mExcursionPrice.getTotal()) + ",-";
        mPurchaseButton.setRightText(formattedPrice);

        // A zero total keeps the button disabled; any other total enables it.
        if (mExcursionPrice.getTotal() != 0)
            Common.enableView(mPurchaseButton);
        else
            Common.disableView(mPurchaseButton);
    }
}
