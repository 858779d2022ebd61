/*
 * Drives the ticket purchase screen, where the user sets departure, destination or zone count,
 * travelers, extras and travel time for a shared Trip singleton. Clicks open picker activities,
 * and onActivityResult copies their results into the trip and refreshes the matching row. The date
 * picker and time picker run one after the other to build a departure time. prepareTrip fills in
 * the time and the current location, then asks the presenter for a price, which returns through
 * returnPrice and enables or disables the buy button. Deep links can preset both locations and the
 * time through the presenter's returnLocation callback.
 */
package dk.oblarel.ntapp.mvp.views.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import dk.oblarel.ntapp.models.Additions;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.TicketType;
import dk.oblarel.ntapp.models.Traveler;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.models.Trip;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.MainPurchaseContract;
import dk.oblarel.ntapp.mvp.presenter.MainPurchasePresenter;
import dk.oblarel.ntapp.mvp.views.AdditionsActivity;
import dk.oblarel.ntapp.mvp.views.DepartureActivity;
import dk.oblarel.ntapp.mvp.views.DestinationActivity;
import dk.oblarel.ntapp.mvp.views.MainActivity;
import dk.oblarel.ntapp.mvp.views.TicketTypeActivity;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.LocationHelper;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.views.BuyButton;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class MainPurchaseFragment extends Fragment implements MainPurchaseContract.View, DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {
    private MainPurchaseContract.Presenter mPresenter;

    private TextView mDateTime;
    private TextView mDepartureText;
    private TextView mDestinationText;
    private TextView mTravelersText;

    private ImageView mDepartureImage;
    private ImageView mDestinationImage;
    private ImageView mClockImage;
    private ImageView mTicketImage;
    private ImageView mNightticketImage;
    private ImageView mResetImage;


    private ImageView mDogImage;
    private ImageView mBicycleImage;
    private ImageView mDogGrayImage;
    private ImageView mBicycleGrayImage;

    private ConstraintLayout mTimePickerLayout;
    private ConstraintLayout mTicketTypeLayout;
    private ConstraintLayout mDepartureLayout;
    private ConstraintLayout mDestinationLayout;
    private RelativeLayout mAdditionsLayout;

    private BuyButton mPurchaseButton;

    /**
     * Holds only the day picked in the date dialog until the time dialog completes it; onTimeSet
     * reads it, so the date step must run first.
     */
    private Date mSelectedDate;
    /**
     * The full chosen departure time; null means no time was picked and the trip departs now. It
     * also seeds both pickers.
     */
    private Date mSelectedDateTime;

    /**
     * Shared with the rest of the app, so onResume and updateAllUI re-read the instance instead of
     * trusting this field.
     */
    private Trip trip = Trip.getInstance();

    /**
     * Counts deep-link location replies: false until the first non-null reply arrives, so the
     * price is only requested once both ends are known. It stays true afterwards, so each later
     * reply reprices.
     */
    private boolean mSecondLocation = false;

    /**
     * Last current-location fix, reused as either departure or destination in prepareTrip.
     */
    private LocationNT mLastLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before any trip defaults are shown; the UI text is filled in later by
        // onActivityCreated and onResume.
        View v = inflater.inflate(R.layout.fragment_main_purchase, container, false);

        // The presenter reports back through returnLocation and returnPrice on this fragment.
        mPresenter = new MainPurchasePresenter(this, getContext());

        // A trip with no travelers gets one traveler derived from the stored birthday, so the
        // travelers row and price request always have at least one entry.
        if (trip.getTravelers().getSize() == 0){
            trip.getTravelers().addTraveler(Common.getTravelerByBirthday(getContext()));
        }

        // If departure is null and this is a current-location trip, initialize the departure to the current location.
        if (trip.getDeparture() == null && trip.isCurrentLocation()) {
            LocationNT locationNT = new LocationNT();
            locationNT.setName(getString(R.string.address_location_current));
            trip.setDeparture(locationNT);
        }

        // If there's no destination set, set it to zoneTicket - 2 zones.
        if (trip.getZones() == 0 && trip.getDestination() == null) {
            // Zones and destination are alternatives: a destination keeps zones at 0, and zones
            // above 0 mean no destination.
            trip.setZones(2);
        }

        mTimePickerLayout = v.findViewById(R.id.layoutTimePicker);
        mTimePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        mResetImage = v.findViewById(R.id.imageResetTime);
        mResetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTimeToDefault();
            }
        });

        mTicketTypeLayout = v.findViewById(R.id.layoutTicketType);
        mTicketTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pass the trip's current travelers as default.
                AdditionalTicket ticket = new AdditionalTicket();
                // The ticket type screen starts from the travelers already on the trip instead of
                // an empty selection.
                ticket.setTravelers(trip.getTravelers());

                Intent intent = new Intent(getContext(), TicketTypeActivity.class);
                intent.putExtra("TICKET_TYPE_ADDITIONAL_TICKET", ticket);
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_TICKET_TYPE);
            }
        });


        mAdditionsLayout = v.findViewById(R.id.layoutAdditions);
        mAdditionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AdditionsActivity.class);
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_ADDITIONS);
            }
        });

        mDepartureLayout = v.findViewById(R.id.layoutDeparture);
        mDepartureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DepartureActivity.class);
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


        mPurchaseButton = v.findViewById(R.id.fragment_main_purchase_buybutton);
        mPurchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false refreshes time and current location without starting a new price request,
                // because the price shown on the button is the one charged.
                prepareTrip(false);

                OrderTicket order = OrderTicket.convertTrip(trip, getContext());

                // Both the discounted app price and the standard price from the last returnPrice
                // are handed on to the payment step.
                Common.checkPaymentMethod(order, trip.getPrice(), trip.getPriceOld(), getActivity());
            }
        });

        mDateTime = v.findViewById(R.id.setTimeText);
        mClockImage = v.findViewById(R.id.imageClock);
        mTicketImage = v.findViewById(R.id.imageTicket);
        mDepartureImage = v.findViewById(R.id.imagePointA);
        mDestinationImage = v.findViewById(R.id.imagePointB);
        mTravelersText = v.findViewById(R.id.setTicketTypeText);

        mNightticketImage = v.findViewById(R.id.imageNightticket);
        mDogImage = v.findViewById(R.id.imageAnimal);
        mBicycleImage = v.findViewById(R.id.imageBicycle);
        mDogGrayImage = v.findViewById(R.id.imageAnimalGray);
        mBicycleGrayImage = v.findViewById(R.id.imageBicycleGray);

        // When no time has been chosen the default text is shown, the "reset" button is hidden and the trip departs now.
        if (mDateTime.getText().equals(getString(R.string.main_purchase_time_default))) {
            mResetImage.setVisibility(View.GONE);
            trip.setDepartNow(true);
        }

        // Deep links reach the hosting activity's intent; they are handled only after the views
        // exist, because handleDeeplink writes to mDateTime and mResetImage.
        Intent passedIntent = getActivity().getIntent();
        if (passedIntent != null && passedIntent.getData() != null) {
            handleDeeplink(passedIntent);
        }

        return v;
    }

    private void resetTimeToDefault() {
        // Clearing the chosen time makes the next picker open at the current date and time.
        mSelectedDateTime = null;
        mDateTime.setText(getString(R.string.main_purchase_time_default));
        mResetImage.setVisibility(View.GONE);
        trip.setDepartNow(true);
        // Reprices because departing now changes the trip time.
        prepareTrip(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The posted runnable runs after the first layout pass, when measured sizes and view
        // positions are available for the overlap check.
        getView().post(new Runnable() { // Runs on UI Thread
            @Override
            public void run() {
                try {
                    // Shows the first traveler entry as a quick default; an empty list throws
                    // here, and the catch below only logs it.
                    String travelers = trip.getTravelers().getListTravelers().get(0).getAmount() +
                            " x " +
                            TicketType.getTypeText(getContext(), trip.getTravelers().getListTravelers().get(0).getType());
                    mTravelersText.setText(travelers);

                    updateAllUI();

                    // Is button overlapping departure field?
                    if (isViewsOverlapping(mPurchaseButton, mDepartureLayout)) {       // We need shrink/reshape the icons to 80%
                        ViewGroup.LayoutParams params = mClockImage.getLayoutParams();
                        // Integer math scales each icon to about 80 percent: a measured height of
                        // 97 gives 97 / 5 * 4 = 19 * 4 = 76 pixels.
                        params.height = mClockImage.getMeasuredHeight() / 5 * 4;
                        params.width = mClockImage.getMeasuredWidth() / 5 * 4;
                        mClockImage.setLayoutParams(params);

                        params = mTicketImage.getLayoutParams();
                        params.height = mTicketImage.getMeasuredHeight() / 5 * 4;
                        params.width = mTicketImage.getMeasuredWidth() / 5 * 4;
                        mTicketImage.setLayoutParams(params);

                        params = mDepartureImage.getLayoutParams();
                        params.height = mDepartureImage.getMeasuredHeight() / 5 * 4;
                        params.width = mDepartureImage.getMeasuredWidth() / 5 * 4;
                        mDepartureImage.setLayoutParams(params);

                        params = mDestinationImage.getLayoutParams();
                        params.height = mDestinationImage.getMeasuredHeight() / 5 * 4;
                        params.width = mDestinationImage.getMeasuredWidth() / 5 * 4;
                        mDestinationImage.setLayoutParams(params);
                    }

                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });
    }

    /**
     * Reads both locations and an optional time from a VIEW link; the location lookups finish
     * later through returnLocation.
     */
    public void handleDeeplink(Intent passedIntent) {
        String action = passedIntent.getAction();
        String data = passedIntent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String departure = "";
            String destination = "";
            String time = "";
            String zones = "";
            Uri uri = passedIntent.getData();

            // The Danish parameter names are used when the whole link text contains both "fra" and
            // "til" anywhere; otherwise the English names from, to and date are read.
            if (data.contains("fra") && data.contains("til")) {
                departure = uri.getQueryParameter("fra");
                destination = uri.getQueryParameter("til");
                time = uri.getQueryParameter("dato");
                zones = uri.getQueryParameter("zones");
            } else {
                departure = uri.getQueryParameter("from");
                destination = uri.getQueryParameter("to");
                time = uri.getQueryParameter("date");
                zones = uri.getQueryParameter("zones");
            }

            // Resetting the counter makes returnLocation request the price only after the second
            // of the two lookups below replies.
            mSecondLocation = false;
            mPresenter.getLocation(departure, true);
            mPresenter.getLocation(destination, false);

            if (time != null){
                //input format: 2018-02-06T10:00:00
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.forLanguageTag("da-DK"));
                // The link time carries no zone, so it is read as local time on the device.
                inputFormat.setTimeZone(TimeZone.getDefault());
                Date date = new Date();
                try {
                    // If parsing fails, date stays at the current moment, so the two-minute check
                    // below switches the trip back to departing now.
                    date = inputFormat.parse(time);
                } catch (ParseException e) {
                    Timber.e((e.getStackTrace().toString()));
                }

                mSelectedDateTime = date;

                SimpleDateFormat sdf = new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK"));
                trip.setTime(mSelectedDateTime);
                mDateTime.setText(sdf.format(mSelectedDateTime));
                mResetImage.setVisibility(View.VISIBLE);

                // Handle departure now vs. departure at
                if (mSelectedDateTime.getTime() - System.currentTimeMillis() < 2 * 60 * 1000) // 2 minutes
                    resetTimeToDefault();
                else
                    trip.setDepartNow(false);
            }
            Timber.i("Dep: " + departure + " Dest: " + destination + " Date: " + time);
        }
    }

    @Override
    public void returnLocation(LocationNT location, Boolean departure) {
        if (location != null) {
            if (departure) { // Setting departure.
                // Check if location source is "current" to set current location.
                if (location.getName() != null && location.getName().equals(getString(R.string.address_location_current))) {
                    trip.setCurrentLocation(true);
                } else {
                    trip.setCurrentLocation(false);
                }
                trip.setDeparture(location);
                updateDepartureUI();
            } else {
                trip.setDestination(location);
                // Choosing a destination clears any zone ticket, keeping destination and zones
                // mutually exclusive.
                trip.setZones(0);
                updateDestinationUI();
            }

            if (mSecondLocation) {
                prepareTrip(true);
            } else {
                mSecondLocation = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results arrive before onResume, and onResume requests a new price, so these
        // branches only update the trip and the matching row.
        if (requestCode == Constants.RequestCodes.REQUEST_TICKET_TYPE) {
            if (resultCode == Constants.RequestCodes.RESULT_TICKET_TYPE) {
                Travelers travelers = data.getExtras().getParcelable("RETURN_TICKET_TYPE");
                if (travelers != null) {
                    // The old list is cleared before the returned travelers replace it.
                    trip.getTravelers().clearList();
                    trip.setTravelers(travelers);
                }
                updateTravelersUI();
            }
        } else if (requestCode == Constants.RequestCodes.REQUEST_DESTINATION) {
            if (resultCode == Constants.RequestCodes.RESULT_DESTINATION) {
                LocationNT destination = data.getExtras().getParcelable("RETURN_DESTINATION");
                if (destination != null) {
                    trip.setDestination(destination);
                    trip.setZones(0);
                }
                // If the result carries both a destination and a non-zero zone count, the zones
                // win because they are applied last and clear the destination.
                int zones = data.getExtras().getInt("RETURN_ZONES");
                if (zones != 0) {
                    trip.setZones(zones);
                    trip.setDestination(null);
                }
                updateDestinationUI();
            }
        } else if (requestCode == Constants.RequestCodes.REQUEST_DEPARTURE) {
            if (resultCode == Constants.RequestCodes.RESULT_DEPARTURE) {
                LocationNT departure = data.getExtras().getParcelable("RETURN_DEPARTURE");
                if (departure != null) {
                    // Check if location source is "current" to set trip.isCurrentLocation.
                    if (departure.getName() != null && departure.getName().equals(getString(R.string.address_location_current))) {
                        trip.setCurrentLocation(true);
                    } else {
                        trip.setCurrentLocation(false);
                    }
                    trip.setDeparture(departure);
                }
                // The row is refreshed even when no departure came back, redrawing the existing
                // trip state.
                updateDepartureUI();
            }
        } else if (requestCode == Constants.RequestCodes.REQUEST_ADDITIONS) {
            if (resultCode == Constants.RequestCodes.RESULT_ADDITIONS) {
                Additions additions = data.getExtras().getParcelable("RETURN_ADDITIONS");
                if (additions != null) {
                    trip.getAdditions().clearList();
                    trip.setAdditions(additions);
                }
                updateAdditionsUI();
            }
        }
        // Checked separately from the picker results; result codes other than success and cancel
        // show nothing.
        if (requestCode == Constants.RequestCodes.REQUEST_QUICKPAY) {
            if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
                // Navigate to tickets fragment
                ((MainActivity) getActivity()).mNavigation.setSelectedItemId(R.id.navigation_tickets);
                NTSnackbarHelper.show(getContext(), getString(R.string.payment_quickpay_success), getView(), true);
            } else if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY_CANCEL) {
                NTSnackbarHelper.show(getContext(), getString(R.string.payment_quickpay_error), getView(), false);
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        mSelectedDate = calendar.getTime();
        // The time dialog opens only after a date is set, which makes sure mSelectedDate is filled
        // before onTimeSet reads it.
        showTimePicker();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(mSelectedDate);

        // Combines the stored day with the chosen hour, minute and second; milliseconds still come
        // from the current moment.
        calendar.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DATE), hour, minute, second);
        mSelectedDateTime = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK"));
        trip.setTime(mSelectedDateTime);
        mDateTime.setText(sdf.format(mSelectedDateTime));
        mResetImage.setVisibility(View.VISIBLE);
        trip.setDepartNow(false);
        prepareTrip(true);
    }

    @Override
    public void returnPrice(OrderPrice price) {
        // Ends the loading state that prepareTrip started on the buy button.
        mPurchaseButton.setIsLoading(false);
        NTSnackbarHelper.handleAndShowMessages(getContext(), price.getMessages(),getView());

        trip.setPrice(price.getAppTotal());
        trip.setPriceOld(price.getStandardTotal());

        // update list of travelers used to get price of added ticket
        Travelers updatedTravelers = new Travelers(price);
        trip.setTravelers(updatedTravelers);

        // CEILING rounds up to at most two decimals and drops trailing zeros: 24.001 becomes 24.01
        // and 24.0 becomes 24, shown as "24,-"; the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        String priceText = df.format(trip.getPrice()) + ",-";
        mPurchaseButton.setRightText(priceText);

        // A price of exactly 0 leaves nothing to buy, so the button is disabled.
        if (trip.getPrice() != 0) {
            Common.enableView(mPurchaseButton);
        } else {
            Common.disableView(mPurchaseButton);
        }

        updateTravelersUI();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Another screen may have changed the singleton while this fragment was paused.
        trip = Trip.getInstance();

        updateAllUI();
        prepareTrip(true);
    }

    private void updateTravelersUI() {
        // Guards calls that arrive after the fragment is detached, when getContext and getString
        // are unusable.
        if (!isAdded()) // Only update if the fragment is added to a context.
        return;

        if (trip != null && trip.getTravelers() != null && trip.getTravelers().getListTravelers() != null
                && trip.getTravelers().getListTravelers().size() != 0) {
            String travelersText;
            // If the user only chose one type, the amount and that type are shown.
            if (trip.getTravelers().getTotalTypes() == 1) {
                travelersText = "";
                for(Traveler traveler : trip.getTravelers().getListTravelers()) {
                    if (traveler.getAmount() > 0) {
                        String typeText = TicketType.getTypeText(getContext(), traveler.getType());

                        travelersText = traveler.getAmount() + " x " + typeText;
                        break;
                    }
                }
            } else {  // More than one type: show the total number of travelers.
                // With several types, the total number of travelers is shown with the generic
                // traveler word.
                travelersText = trip.getTravelers().getTotalTravelers() + " x " + getString(R.string.ticket_type_traveler);

                // Pluralize "traveler" when there is more than one entry; not needed for danish.
                if (trip.getTravelers().getSize() > 1 && !Locale.getDefault().getLanguage().equals("da")) {
                    travelersText = travelersText + "s";
                }
            }

            mTravelersText.setText(travelersText);
            return;
        }

        // An empty or missing list leaves the row unchanged and only adds a breadcrumb to the
        // Crashlytics log.
        String logText = "Expecting trip.Travelers to have elements, but it does not. Returning without updating UI, otherwise the following exception is thrown and the app crashes: Failure delivering result ResultInfo{who=null, request=133072, result=2001, data=Intent { (has extras) }} to activity {dk.oblarel.ntapp.beta/dk.oblarel.ntapp.mvp.views.MainActivity}: java.lang.NullPointerException: Attempt to invoke virtual method 'int dk.oblarel.ntapp.models.Traveler.getAmount()' on a null object reference";

        FirebaseCrashlytics.getInstance().log(logText);
    }

    private void updateDestinationUI() {
        // A zone ticket takes precedence; with neither zones nor a destination the text is left as
        // it was.
        if (trip.getZones() > 0) {
            String zones = trip.getZones() + " " + getActivity().getString(R.string.main_purchase_to_zones);
            mDestinationText.setText(zones);
        } else if (trip.getZones() == 0 && trip.getDestination() != null) {
            if (trip.getDestination().getName() != null) {
                mDestinationText.setText(trip.getDestination().getName());
            } else {
                mDestinationText.setText(trip.getDestination().getAddress());
            }
        }

        // A second blank line is appended to one-line text so the row keeps a two-line height.
        // getLineCount is 0 before the TextView is laid out, so no padding is added then.
        if (mDestinationText.getLineCount() == 1) {
            String layoutCenter = mDestinationText.getText() + "\n ";
            mDestinationText.setText(layoutCenter);
        }
    }

    private void updateDepartureUI() {
        // The current-location flag wins over any stored departure, so the row shows the localized
        // text even after prepareTrip stored the actual fix as departure.
        if (trip.isCurrentLocation()) {
            mDepartureText.setText(getString(R.string.address_location_current));
        } else if (trip.getDeparture() != null) {
            if (trip.getDeparture().getName() != null) {
                mDepartureText.setText(trip.getDeparture().getName());
            } else {
                mDepartureText.setText(trip.getDeparture().getAddress());
            }
        }

        // Same two-line padding as the destination row; prepareTrip matches the text with
        // contains, so the added newline does not break that check.
        if (mDepartureText.getLineCount() == 1) {
            String layoutCenter = mDepartureText.getText() + "\n ";
            mDepartureText.setText(layoutCenter);
        }
    }

    private void updateAdditionsUI() {
        // A total of 0 resets the icons: night hidden, and bike and dog shown only as their gray
        // placeholders.
        if (trip.getAdditions().getTotalAdditions() != 0) {

            List<Addition> listAdditions = trip.getAdditions().getListAdditions();

            // 0 - night, 1 - bike, 2 - dog
            boolean[] typeExists = new boolean[3];
            // The array holds one flag per kind of extra, indexed as in the comment above; entries
            // of any other type are ignored.
            Arrays.fill(typeExists, Boolean.FALSE);

            for (Addition addition : listAdditions) {
                if (addition.getType() == TicketType.NIGHT) {
                    typeExists[0] = true;
                } else if (addition.getType() == TicketType.BIKE) {
                    typeExists[1] = true;
                } else if (addition.getType() == TicketType.DOG) {
                    typeExists[2] = true;
                }
            }

            // The night extra has no gray counterpart, so it is only shown or hidden.
            if (typeExists[0]) {
                mNightticketImage.setVisibility(View.VISIBLE);
            } else {
                mNightticketImage.setVisibility(View.GONE);
            }

            if (typeExists[1]) {
                mBicycleImage.setVisibility(View.VISIBLE);
                mBicycleGrayImage.setVisibility(View.GONE);
            } else {
                mBicycleImage.setVisibility(View.GONE);
                mBicycleGrayImage.setVisibility(View.VISIBLE);
            }

            if (typeExists[2]) {
                mDogImage.setVisibility(View.VISIBLE);
                mDogGrayImage.setVisibility(View.GONE);
            } else {
                mDogImage.setVisibility(View.GONE);
                mDogGrayImage.setVisibility(View.VISIBLE);
            }
        } else {
            mNightticketImage.setVisibility(View.GONE);
            mBicycleImage.setVisibility(View.GONE);
            mBicycleGrayImage.setVisibility(View.VISIBLE);
            mDogImage.setVisibility(View.GONE);
            mDogGrayImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateAllUI() {
        // Re-reading the singleton first makes all four rows draw the same trip instance.
        trip = Trip.getInstance();
        updateAdditionsUI();
        updateDepartureUI();
        updateDestinationUI();
        updateTravelersUI();
    }

    private void showDatePicker() {
        DatePickerDialog datePicker;
        Calendar now = Calendar.getInstance();

        // Without a chosen time the picker opens on today; otherwise it opens on the chosen day.
        if (mSelectedDateTime == null) {
            datePicker = DatePickerDialog.newInstance(MainPurchaseFragment.this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar selectedDateTime = Calendar.getInstance();
            selectedDateTime.setTime(mSelectedDateTime);

            datePicker = DatePickerDialog.newInstance(MainPurchaseFragment.this,
                    selectedDateTime.get(Calendar.YEAR),
                    selectedDateTime.get(Calendar.MONTH),
                    selectedDateTime.get(Calendar.DAY_OF_MONTH));
        }

        Calendar maxDate = Calendar.getInstance();
        // Calendar rolls overflowing days into later months, so 10 May plus 60 days becomes 9
        // July; selectable dates run from today to that day.
        maxDate.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DATE) + 60);

        datePicker.setThemeDark(true);
        datePicker.setMinDate(Calendar.getInstance());
        datePicker.setMaxDate(maxDate);
        datePicker.setAccentColor(getResources().getColor(R.color.colorButton));
        // Uses the activity's framework fragment manager, the kind this dialog library shows
        // itself with; the tag names the dialog there.
        datePicker.show(getActivity().getFragmentManager(), "DATEPICKER");
    }

    private void showTimePicker() {
        TimePickerDialog timePicker;
        Calendar now = Calendar.getInstance();

        if (mSelectedDateTime == null) {
            timePicker = TimePickerDialog.newInstance(MainPurchaseFragment.this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true);
        } else {
            Calendar selectedDateTime = Calendar.getInstance();
            selectedDateTime.setTime(mSelectedDateTime);

            timePicker = TimePickerDialog.newInstance(MainPurchaseFragment.this,
                    selectedDateTime.get(Calendar.HOUR_OF_DAY),
                    selectedDateTime.get(Calendar.MINUTE),
                    true);
        }
        timePicker.setThemeDark(true);
        timePicker.setAccentColor(getResources().getColor(R.color.colorButton));
        timePicker.show(getActivity().getFragmentManager(), "TIMEPICKER");
    }

    private boolean isViewsOverlapping(View firstView, View secondView) {
        // Measuring with UNSPECIFIED only updates the button's measured size; the overlap test
        // below uses the positions from the last layout.
        firstView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Rect firstPosition = new Rect(firstView.getLeft(), firstView.getTop(), firstView.getRight(), firstView.getBottom());
        Rect secondPosition = new Rect(secondView.getLeft(), secondView.getTop(), secondView.getRight(), secondView.getBottom());

        // Rect.intersect returns true only for a real overlap, so views that merely share an edge
        // do not count. It also shrinks firstPosition to the shared area, which is not used
        // afterwards.
        return firstPosition.intersect(secondPosition);
    }

    /**
     * Brings the trip up to date with the screen before pricing or buying; when loadPrice is false
     * nothing is sent to the presenter.
     */
    private void prepareTrip(boolean loadPrice) {
        if (!isAdded())
            return;

        // While the default text is shown, the trip time is set two minutes ahead of now; lenient
        // Calendar rolls 10:59 into 11:01.
        if (mDateTime.getText().toString().equals(getString(R.string.main_purchase_time_default))) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) + 2); //+2 minutes
            trip.setTime(time.getTime());
            trip.setDepartNow(true);
        }

        // If there's a current location and it's marked as current-location go fetch it
        if (mDepartureText.getText().toString().contains(getString(R.string.address_location_current)) && trip.isCurrentLocation()) {
            mLastLocation = LocationHelper.tryGetCurrentLocationNT(getContext(), getActivity(), getView());
            // If no fix can be obtained, the previous departure stays on the trip.
            if (mLastLocation != null) {
                trip.setDeparture(mLastLocation);
            }
        }

        // If current location is destination fetch it
        if (mDestinationText.getText().toString().contains(getString(R.string.address_location_current))) {
            mLastLocation = LocationHelper.tryGetCurrentLocationNT(getContext(), getActivity(), getView());
            if (mLastLocation != null) {
                trip.setDestination(mLastLocation);
            }
        }

        if (loadPrice) {
            // The button stays in its loading state until returnPrice clears it.
            mPurchaseButton.setIsLoading(true);
            OrderTicket ticket = OrderTicket.convertTrip(trip, getContext());
            mPresenter.getPrice(ticket);
        }
    }
}
