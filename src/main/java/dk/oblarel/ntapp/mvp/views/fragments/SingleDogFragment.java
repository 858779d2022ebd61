/*
 * Builds a single dog ticket from the user's choices and keeps its price up to date on the buy
 * button. Every input (departure, destination or zone count, departure time and number of dogs)
 * writes into the shared additionalTicket and then calls prepareTrip, which asks the presenter for
 * a price. The presenter answers through returnPrice, which stores the price and enables or
 * disables purchasing. The texts shown in mDateTime, mDepartureText and mDestinationText also act
 * as state, because prepareTrip compares them with string resources to decide on "depart now" and
 * "current location".
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.Addition;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.SingleAdditionContract;
import dk.oblarel.ntapp.mvp.presenter.SingleAdditionPresenter;
import dk.oblarel.ntapp.mvp.views.DepartureActivity;
import dk.oblarel.ntapp.mvp.views.DestinationActivity;
import dk.oblarel.ntapp.mvp.views.SingleAdditionActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.views.BuyButton;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SingleDogFragment extends Fragment implements SingleAdditionContract.View,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private SingleAdditionContract.Presenter mPresenter;
    private BuyButton mPurchaseButton;
    private LocationNT mLastLocation;
    /**
     * Holds the dog count; prepareTrip reassigns it into additionalTicket each time, so its amount
     * is what gets priced and bought.
     */
    private final Addition addDog = new Addition();

    private ConstraintLayout mDestinationLayout;
    private TextView mDestinationText;
    private ConstraintLayout mDepartureLayout;
    private TextView mDepartureText;
    private ConstraintLayout mTimePickerLayout;
    private TextView mDateTime;
    private ImageView mResetImage;

    /**
     * Holds only the day picked in the date picker until the time picker finishes; onTimeSet reads
     * it, so the date must always be chosen before the time.
     */
    private Date mSelectedDate;
    /**
     * Null while no time has been chosen, in which case both pickers open at the current date and
     * time.
     */
    private Date mSelectedDateTime = null;
    /**
     * Never drops below 1, because the minus button only decrements when the value is not 1.
     */
    private int amount = 1;

    private AdditionalTicket additionalTicket = null;

    public static SingleDogFragment newInstance() {
        return new SingleDogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_dog, container, false);
        // The presenter gets this fragment as its view, so price results come back through
        // returnPrice.
        mPresenter = new SingleAdditionPresenter(this, getContext());

        // A new ticket is built on every onCreateView, defaulting to 2 zones so the destination
        // row shows a zone count before any destination is picked.
        additionalTicket = new AdditionalTicket();
        additionalTicket.getAddition().setType(TicketType.DOG);
        addDog.setType(TicketType.DOG);
        additionalTicket.setZones(2);

        // The count is copied from the addition only when it is nonzero; otherwise amount keeps
        // its initial 1.
        if (additionalTicket.getAddition() != null) {
            if (additionalTicket.getAddition().getAmount() != 0) {
                amount = additionalTicket.getAddition().getAmount();
            }
        }

        /*
         * Picker for departure time.
         */
        mDateTime = v.findViewById(R.id.setTimeText);
        mTimePickerLayout = v.findViewById(R.id.layoutTimePicker);
        // Only the date picker is opened here; onDateSet then chains to the time picker.
        mTimePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        mResetImage = v.findViewById(R.id.imageResetTime);
        mResetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restoring the default text matters more than clearing the field, since
                // prepareTrip treats that exact text as "depart now".
                mSelectedDateTime = null;
                mDateTime.setText(getString(R.string.main_purchase_time_default));
                mResetImage.setVisibility(View.GONE);
                prepareTrip(true);
            }
        });

        /*
         * Fields for handling location choosing.
         */
        mDepartureLayout = v.findViewById(R.id.layoutDeparture);
        mDepartureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DepartureActivity.class);
                // The chosen stop comes back in onActivityResult under REQUEST_DEPARTURE.
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_DEPARTURE);
            }
        });
        mDepartureText = v.findViewById(R.id.setDepartureText);

        mDestinationLayout = v.findViewById(R.id.layoutDestination);
        mDestinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DestinationActivity.class);
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_DESTINATION);
            }
        });
        mDestinationText = v.findViewById(R.id.setDestinationText);


        /*
         * Buttons for handling the amount
         */
        final TextView counterDog = v.findViewById(R.id.counterDog);
        counterDog.setText(String.valueOf(amount));

        final ImageView buttonDogMinus = v.findViewById(R.id.buttonDogMinus);
        buttonDogMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the count at 1 or more; prepareTrip still runs when the count is
                // unchanged, so the price is requested again.
                if (amount != 1) {
                    amount--;
                    counterDog.setText(Integer.toString(amount)); //Update number on screen
                    addDog.setAmount(amount);
                    // For example, going from 2 to 1 greys out the minus button so it cannot reach
                    // 0.
                    if (amount == 1) {
                        Common.disableView(buttonDogMinus);
                    }
                }
                prepareTrip(true);
            }
        });
        ImageView buttonDogPlus = v.findViewById(R.id.buttonDogPlus);
        buttonDogPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount++;
                counterDog.setText(Integer.toString(amount)); //Update number on screen
                addDog.setAmount(amount);
                // After an increment the count is at least 2, so the minus button is enabled
                // again.
                if (amount >= 1) {
                    Common.enableView(buttonDogMinus);
                }
                prepareTrip(true);
            }
        });
        // Sets the minus button's starting state to match the initial count.
        if (amount == 1) {
            Common.disableView(buttonDogMinus);
        }

        // With no time chosen there is nothing to reset, so the reset icon starts hidden.
        if (mDateTime.getText().equals(getString(R.string.main_purchase_time_default))) {
            mResetImage.setVisibility(View.GONE);
        }

        /*
         * Setup onClickListener for purchase button.
         */
        mPurchaseButton = v.findViewById(R.id.fragment_single_dog_buybutton);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false refreshes the ticket fields without a new price request; the price
                // handed on is the one last stored by returnPrice. The host activity must be a
                // SingleAdditionActivity for the cast to succeed.
                prepareTrip(false);
                OrderTicket orderTicket = OrderTicket.convertAdditionalTicket(additionalTicket, getContext());
                ((SingleAdditionActivity) getActivity()).purchaseTicket(
                        orderTicket,
                        additionalTicket.getPrice(),
                        additionalTicket.getPriceOld()
                );
            }
        });

        // Failures while filling the UI are logged to Crashlytics, and the view is still returned.
        try {
            updateUI();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Unhandled exception thrown while updating UI - SingleDogFragment.onCreateView(): " + e);
        }

        return v;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the current moment and replaces only year, month and day; the time fields
        // are overwritten later in onTimeSet.
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        mSelectedDate = c.getTime();

        showTimePicker();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar c = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(mSelectedDate);
        // Merges the day from mSelectedDate with the picked hour, minute and second. Milliseconds
        // stay those of the current moment.
        c.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
        mSelectedDateTime = c.getTime();

        // Danish month names in a 24-hour layout, e.g. "5. marts, 14:30".
        SimpleDateFormat format = new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK"));
        mDateTime.setText(format.format(mSelectedDateTime));
        mResetImage.setVisibility(View.VISIBLE);

        // This value survives only while the displayed text differs from the default, because
        // prepareTrip otherwise overwrites the time.
        additionalTicket.setDateTime(mSelectedDateTime);
        prepareTrip(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handle destination activity results
        if (requestCode == Constants.RequestCodes.REQUEST_DESTINATION) {
            // A destination and a zone count exclude each other: a destination resets zones to 0,
            // and a nonzero zone count clears the destination. If both come back, the zone count
            // is applied last and wins. Bundle.getInt returns 0 when the key is absent, so a
            // missing zone count changes nothing.
            if (resultCode == Constants.RequestCodes.RESULT_DESTINATION) {
                LocationNT destination = data.getExtras().getParcelable("RETURN_DESTINATION");
                if (destination != null) {
                    additionalTicket.setDestination(destination);
                    additionalTicket.setZones(0);
                }
                int zone = data.getExtras().getInt("RETURN_ZONES");
                if (zone != 0) {
                    additionalTicket.setZones(zone);
                    additionalTicket.setDestination(null);
                }
                updateDestinationUI(true);
            }
            // Handle departure activity results
        } else if (requestCode == Constants.RequestCodes.REQUEST_DEPARTURE) {
            if (resultCode == Constants.RequestCodes.RESULT_DEPARTURE) {
                // A null departure leaves the previous one in place, but the UI is refreshed and
                // the price requested again anyway.
                LocationNT departure = data.getExtras().getParcelable("RETURN_DEPARTURE");
                if (departure != null) {
                    additionalTicket.setDeparture(departure);
                }
                updateDepartureUI(true);
            }
        }
    }

    @Override
    public void returnPrice(OrderPrice price) {
        // Ends the loading state that prepareTrip started before asking for the price.
        mPurchaseButton.setIsLoading(false);
        NTSnackbarHelper.handleAndShowMessages(getContext(), price.getMessages(), getView());

        additionalTicket.setPrice(price.getAppTotal());
        additionalTicket.setPriceOld(price.getStandardTotal());

        // Shows at most two decimals, always rounded up: 12.341 shows as 12.35 and 20.0 as 20,
        // then ",-" is appended.
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        String priceText = df.format(additionalTicket.getPrice()) + ",-";
        mPurchaseButton.setRightText(priceText);

        // A zero price blocks purchasing; any other value allows it.
        if (additionalTicket.getPrice() != 0.0) {
            Common.enableView(mPurchaseButton);
        } else {
            Common.disableView(mPurchaseButton);
        }
    }

    private void showDatePicker() {
        DatePickerDialog dpd;
        Calendar current = Calendar.getInstance();

        // Opens on the previously chosen day if there is one, otherwise on today.
        if (mSelectedDateTime == null) {
            dpd = DatePickerDialog.newInstance(
                    this,
                    current.get(Calendar.YEAR),
                    current.get(Calendar.MONTH),
                    current.get(Calendar.DAY_OF_MONTH)
            );
        } else {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(mSelectedDateTime);
            dpd = DatePickerDialog.newInstance(
                    this,
                    selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DAY_OF_MONTH)
            );
        }
        // Calendar is lenient, so a day past the month's end rolls over: January 20 plus 60 gives
        // day 80 of January, which is March 21 in a non-leap year. The time of day stays the
        // current one.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(
                current.get(Calendar.YEAR),
                current.get(Calendar.MONTH),
                current.get(Calendar.DAY_OF_MONTH) + 60
        );

        dpd.setThemeDark(true);
        // Today is the earliest selectable day, so past dates cannot be picked.
        dpd.setMinDate(Calendar.getInstance());
        dpd.setMaxDate(maxDate);
        dpd.setAccentColor(getResources().getColor(R.color.colorButton));
        // The picker library's dialogs are shown through the activity's framework fragment
        // manager.
        dpd.show(getActivity().getFragmentManager(), "DATEPICKER");
    }

    private void showTimePicker() {
        TimePickerDialog tpd;
        Calendar current = Calendar.getInstance();
        // The final true puts the dialog in 24-hour mode, matching the HH display format.
        if (mSelectedDateTime == null) {
            tpd = TimePickerDialog.newInstance(
                    this,
                    current.get(Calendar.HOUR_OF_DAY),
                    current.get(Calendar.MINUTE),
                    true
            );
        } else {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(mSelectedDateTime);
            tpd = TimePickerDialog.newInstance(
                    this,
                    selectedDate.get(Calendar.HOUR_OF_DAY),
                    selectedDate.get(Calendar.MINUTE),
                    true
            );

        }

        tpd.setThemeDark(true);
        tpd.setAccentColor(getResources().getColor(R.color.colorButton));
        tpd.show(getActivity().getFragmentManager(), "TIMEPICKER");
    }

    /**
     * Both row updates pass false, so only the closing prepareTrip call sends a price request
     * instead of three.
     */
    private void updateUI() {
        updateDepartureUI(false);
        updateDestinationUI(false);
        prepareTrip(true);
    }

    private void updateDestinationUI(boolean nextStep) {
        // A positive zone count wins over a destination; with zero zones, the destination's name
        // is shown, or its address if the name is null. In any other case the text is left as it
        // is.
        if (additionalTicket.getZones() > 0) {
            String zoneString = additionalTicket.getZones() + " " +
                    getActivity().getString(R.string.main_purchase_to_zones);
            mDestinationText.setText(zoneString);
        } else if (additionalTicket.getZones() == 0 && additionalTicket.getDestination() != null) {
            if (additionalTicket.getDestination().getName() != null) {
                mDestinationText.setText(additionalTicket.getDestination().getName());
            } else {
                mDestinationText.setText(additionalTicket.getDestination().getAddress());
            }
        }

        // Callers from result handling pass true to re-price right away; updateUI passes false to
        // batch.
        if (nextStep) {
            prepareTrip(true);
        }
    }

    /**
     * Shows the departure's name, or its address if the name is null, and leaves the text
     * unchanged when no departure is set.
     */
    private void updateDepartureUI(boolean nextStep) {
        if (additionalTicket.getDeparture() != null) {
            if (additionalTicket.getDeparture().getName() != null) {
                mDepartureText.setText(additionalTicket.getDeparture().getName());
            } else {
                mDepartureText.setText(additionalTicket.getDeparture().getAddress());
            }
        }

        if (nextStep) {
            prepareTrip(true);
        }
    }

    /**
     * Prepare the trip and select appropriate price.
     * Checks if the departure or destination are set to current position and updates these accordingly.
     */
    private void prepareTrip(boolean fetchPrice) {
        // Syncs the counter into addDog before it is put on the ticket, so the amount is current
        // even on paths that skip the button handlers.
        addDog.setAmount(amount);
        additionalTicket.setAddition(addDog);

        boolean departNow = false;

        // The default time text means "depart now": the ticket gets the current time plus one
        // minute, which the lenient Calendar rolls over, e.g. 14:59 becomes 15:00.
        if (mDateTime.getText().toString().equals(getString(R.string.main_purchase_time_default))) {
            Calendar date = Calendar.getInstance();
            date.set(Calendar.MINUTE, date.get(Calendar.MINUTE) + 1);
            additionalTicket.setDateTime(date.getTime());
            additionalTicket.setDepartNow(true);
            departNow = true;
        } else {
            additionalTicket.setDepartNow(false);
        }

        // The current-location text triggers a fresh location lookup and a reverse geocode, with Y
        // passed as latitude and X as longitude. Geocoder I/O errors and null pointers are only
        // logged, leaving the address as it was, and the location is still assigned as the
        // departure.
        if (mDepartureText.getText().toString().equals(getString(R.string.address_location_current))) {
            mLastLocation = Common.updateLastLocation(getContext(), getActivity());
            Geocoder geocoder = new Geocoder(getContext());
            List<Address> addresses = new ArrayList<>();

            try {
                addresses = geocoder.getFromLocation(mLastLocation.getYCoord(), mLastLocation.getXCoord(), 1);
            } catch (IOException e) {
                Timber.e(e);
            } catch (NullPointerException e) {
                Timber.e(e);
            }

            // Only the first line of the first result is used as the address.
            if (addresses != null && addresses.size() > 0) {
                mLastLocation.setAddress(addresses.get(0).getAddressLine(0));
            }
            additionalTicket.setDeparture(mLastLocation);
        }
        // Applies the same current-location handling to the destination.
        if (mDestinationText.getText().toString().equals(getString(R.string.address_location_current))) {
            mLastLocation = Common.updateLastLocation(getContext(), getActivity());
            Geocoder geocoder = new Geocoder(getContext());
            List<Address> addresses = new ArrayList<>();
            try {
                addresses = geocoder.getFromLocation(mLastLocation.getYCoord(), mLastLocation.getXCoord(), 1);
            } catch (IOException e) {
                Timber.e(e.getMessage());
            } catch (NullPointerException e) {
                Timber.e(e);
            }
            if (addresses != null && addresses.size() > 0) {
                mLastLocation.setAddress(addresses.get(0).getAddressLine(0));
            }
            additionalTicket.setDestination(mLastLocation);
        }

        // The added-as-now flag on the request reflects the departNow decision made above, not the
        // ticket's own flag.
        if (fetchPrice) {
            mPurchaseButton.setIsLoading(true);
            OrderTicket orderTicket = OrderTicket.convertAdditionalTicket(additionalTicket, getContext());
            orderTicket.getAdditionalTicket().setAddedAsNow(departNow);
            mPresenter.getPrice(orderTicket);
        }

    }
}
