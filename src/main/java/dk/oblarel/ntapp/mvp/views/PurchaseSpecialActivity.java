/*
 * Lets the user buy a special event ticket, either as a count of standard-price tickets or as a
 * mix of traveller types, with a start time that is either "now" or picked through a date dialog
 * followed by a time dialog. On creation it asks the presenter for the event whose id came in the
 * intent. returnEvent stores the event, creates the EventPost and calls updateUI, which fills the
 * screen, seeds the ticket list and start time, and requests the first price. Every change of
 * amount, traveller mix or time goes through calculatePrice, and returnPrice enables the buy
 * button, which hands the order and total to the shared payment check. mEvent and mEventPost stay
 * null until returnEvent has run, and most handlers here read them.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.CustomTicketType;
import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.models.EventPrice;
import dk.oblarel.ntapp.models.EventValidityRange;
import dk.oblarel.ntapp.models.restapi.EventPost;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.PurchaseSpecialContract;
import dk.oblarel.ntapp.mvp.presenter.PurchaseSpecialPresenter;
import dk.oblarel.ntapp.mvp.views.dialogs.InformationFullDialog;
import dk.oblarel.ntapp.mvp.views.dialogs.LoadingDialog;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.MobilePayHelper;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.utils.ToolbarHelper;
import dk.oblarel.ntapp.views.BuyButton;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * This class provides the user with a view for purchasing additional special events, such
 * as an events that requires the user to select traveler types (instead of simply purchasing
 * a ticket).
 */
public class PurchaseSpecialActivity extends AppCompatActivity implements PurchaseSpecialContract.View,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Fetches the event, prices orders and confirms mobile payments; its answers come back through
     * the return methods of this view.
     */
    private PurchaseSpecialContract.Presenter mPresenter;

    private BuyButton mPurchaseButton;
    private ImageView mPlusButton;
    private ImageView mMinusButton;

    private ConstraintLayout mTicketTypeLayout;
    private TextView mTravelersText;

    private TextView mDescription;
    private ImageView mInfoButton;

    private LoadingDialog mLoadingDialog;
    private TextView mToolbarTitle;

    /**
     * Request body for the ticket, keyed by event id; created in returnEvent and changed by
     * calculatePrice, the reset button and the time callbacks before each price request or
     * purchase.
     */
    private EventPost mEventPost;
    /**
     * One entry per event price, seeded in updateUI; replaced as a whole by the list that
     * CustomTicketTypeActivity returns.
     */
    private List<CustomTicketType> mCustomTicketList = new ArrayList<>();
    /**
     * Latest price from the server; null until the first returnPrice, and the buy button does
     * nothing while it is null.
     */
    private OrderPrice mOrderPrice;
    private Event mEvent;

    /**
     * Date chosen in the date dialog, still carrying the clock time at which it was chosen; the
     * time dialog and onTimeSet read it.
     */
    private Date mSelectedDate;
    /**
     * Ticket start time; null means "now", which calculatePrice turns into
     * calculateStartTime(true).
     */
    private Date mSelectedDateTime = null;

    private TextView mTextDateAvailable;
    private TextView mTextDatePurchase;
    private ImageView mResetImage;

    private ImageView mClockImage;
    private TextView mDateTime;
    private ConstraintLayout mTimePickerLayout;

    private ConstraintLayout mAmountLayout;
    private TextView mAmountText;
    /**
     * Number of standard-price tickets; the minus button never takes it below 1.
     */
    private Integer mAmount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_special);

        mPresenter = new PurchaseSpecialPresenter(this, this);
        mLoadingDialog = LoadingDialog.newInstance(false);

        ToolbarHelper.bindToolbarWithUpButton(this);

        // Without extras no event is requested, so returnEvent never fills the screen.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing key gives 0 as the id passed to the presenter.
            Integer ticketId = intent.getIntExtra("TICKET_TYPE_ADDITIONAL_TICKET", 0);

            //Ask for info from ticket id
            mPresenter.getEvent(ticketId);
        }

        // Must run before the listener calls below, because they are made on the view fields this
        // method fills.
        initialiseUI();

        // Switches back to buying for "now": only when the event allows that and the current time
        // is inside the purchase window. Clearing the chosen time makes calculatePrice send the
        // current time.
        mResetImage.setOnClickListener(view -> {
            if (Boolean.TRUE.equals(mEvent.getAllowaddedasnow()) && withinPurchaseTime()) {
                mSelectedDateTime = null;
                mDateTime.setText(getString(R.string.main_purchase_time_default));

                mResetImage.setVisibility(View.GONE);
                mEventPost.setAddedAsNow(true);
                calculatePrice();
            }
        });

        // The date dialog opens first; its callback opens the time dialog. Events where the
        // customer doesn't pick the start ignore the tap.
        mTimePickerLayout.setOnClickListener(view -> {
            if (mEvent != null && Boolean.TRUE.equals(mEvent.getCustomerselectsstarttime())) {
                showDatePicker();
            }
        });

        // The edited list comes back in onActivityResult under REQUEST_TICKET_TYPE.
        mTicketTypeLayout.setOnClickListener(view -> {
            Intent ticketTypeIntent = new Intent(PurchaseSpecialActivity.this, CustomTicketTypeActivity.class);
            ticketTypeIntent.putParcelableArrayListExtra("EVENT_CUSTOM_TICKET_TYPES", (ArrayList) mCustomTicketList);
            startActivityForResult(ticketTypeIntent, Constants.RequestCodes.REQUEST_TICKET_TYPE);
        });

        mPurchaseButton.setOnClickListener(view -> {
            if (mOrderPrice == null) {
                //We shouldn't be able to buy the ticket before we have an orderprice
                //We should figure out how this happened
                FirebaseCrashlytics.getInstance().log("Trying to buy special ticket before we've received a price from server - ignore");
                return;
            }

            // Wraps the same EventPost that was last priced, so the total passed below matches
            // what is sent.
            OrderTicket orderTicket = new OrderTicket(PurchaseSpecialActivity.this);
            orderTicket.setEventTickets(mEventPost);

            Common.checkPaymentMethod(orderTicket, mOrderPrice.getAppTotal(), 0.0, PurchaseSpecialActivity.this);
        });
    }

    private void initialiseUI() {
        mInfoButton = findViewById(R.id.buttonInformation);
        mResetImage = findViewById(R.id.imageResetTime);
        mDateTime = findViewById(R.id.setTimeText);
        mClockImage = findViewById(R.id.imageClock);

        mTimePickerLayout = findViewById(R.id.layoutTimePicker);

        mPurchaseButton = findViewById(R.id.fragment_main_purchase_buybutton);

        mTravelersText = findViewById(R.id.setTicketTypeText);
        mTicketTypeLayout = findViewById(R.id.layoutTicketType);

        mToolbarTitle = findViewById(R.id.toolbarTitle);

        mDescription = findViewById(R.id.txtEventDescription);

        mTextDateAvailable = findViewById(R.id.txtEventAvailable);
        mTextDatePurchase = findViewById(R.id.txtEventPurchasable);

        // Amount related
        mAmountLayout = findViewById(R.id.layoutAmount);
        mAmountText = findViewById(R.id.counter);
        mPlusButton = findViewById(R.id.buttonPlus);
        mMinusButton = findViewById(R.id.buttonMinus);
    }

    /**
     * Shows the amount stepper; updateUI calls it only for standard-price events. Each press
     * changes mAmount and its text, then asks for a new price.
     */
    private void initAmountUI () {
        mAmountLayout.setVisibility(View.VISIBLE);

        mAmountText.setText(String.valueOf(mAmount));

        mMinusButton.setOnClickListener(view -> {
            // At 1 the minus press changes nothing but still reprices; going from 2 to 1 disables
            // the button.
            if (mAmount != 1) {
                mAmount = mAmount - 1;
                mAmountText.setText(Integer.toString(mAmount));

                if (mAmount == 1) {
                    Common.disableView(mMinusButton);
                }
            }
            calculatePrice();
        });

        mPlusButton.setOnClickListener(view -> {
            mAmount = mAmount + 1;
            mAmountText.setText(Integer.toString(mAmount));

            // After a plus press mAmount is at least 2, so the minus button is always re-enabled
            // here.
            if (mAmount >= 1) {
                Common.enableView(mMinusButton);
            }

            calculatePrice();
        });

        // Starting at 1, minus begins disabled.
        if (mAmount == 1) {
            //Disable the minus button
            Common.disableView(mMinusButton);
        }
    }

    /**
     * Writes the start time as "yyyy-MM-dd'T'HH:mm:ss" plus a literal Z. The formatter works in
     * Copenhagen time, so subtracting the Copenhagen offset from the instant first makes the text
     * show the UTC clock. Example: 14:00 Copenhagen in summer, offset 2 h, prints as 12:00:00Z.
     */
    private String calculateStartTime(Boolean withoutTime) {
        // Calculate Starttime
        SimpleDateFormat outgoing = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.forLanguageTag("da-DK"));
        TimeZone tz = TimeZone.getTimeZone("Europe/Copenhagen");
        outgoing.setTimeZone(tz);

        //Get Calendar object for the current time in the Copenhagen time zone
        Calendar calendarUtcDatetime = Calendar.getInstance(tz);

        // With no chosen time, the current time is shifted back by Copenhagen's offset like the
        // chosen time below, so the text shows the UTC wall clock.
        if (withoutTime) {
            return outgoing.format(calendarUtcDatetime.getTime().getTime() - tz.getOffset(calendarUtcDatetime.getTime().getTime())) + "Z";
        }

        calendarUtcDatetime.setTime(mSelectedDateTime);
        mSelectedDateTime.setTime(calendarUtcDatetime.getTime().getTime());
        // Same shift for the chosen time: 10:30 Copenhagen time in winter, offset 1 h, is written
        // as 09:30:00Z.
        return outgoing.format(mSelectedDateTime.getTime() - tz.getOffset(mSelectedDateTime.getTime())) + "Z";
    }

    /**
     * Fills the EventPost from the current state and asks the presenter for a price, whose answer
     * arrives in returnPrice. Nothing happens when the event's showpurchase flag is false.
     */
    private void calculatePrice() {
        if (mEvent.getShowpurchase()) {
            // A null chosen time means the current time is sent.
            String ticketStartTime = calculateStartTime(mSelectedDateTime == null);
            mEventPost.setTicketStartTime(ticketStartTime);

            // Create custom ticket array
            if (mEvent.getUsestandardprice()) {
                int standardQuantity = mAmount;
                mEventPost.setStandardQuantity(standardQuantity);
                mEventPost.setIsMultiple(false);
            } else {
                List<String> customQuantities = new ArrayList<>();
                for (CustomTicketType t : mCustomTicketList) {
                    customQuantities.add(t.getQuantity().toString());
                }
                mEventPost.setQuantities(customQuantities);
                mEventPost.setIsMultiple(true);
            }

            OrderTicket orderTicket = new OrderTicket(this);
            orderTicket.setEventTickets(mEventPost);
            // The button stays in its loading state until returnPrice clears it.
            mPurchaseButton.setIsLoading(true);
            mPresenter.getPrice(orderTicket);
        }
    }

    @Override
    public void returnEvent(Event event) {
        // A null event leaves mEvent and mEventPost unset and the screen unfilled.
        if (event != null) {
            mEvent = event;
            // Created before updateUI, which writes the start time and added-as-now flag into it.
            mEventPost = new EventPost(event.getId());
            updateUI();
        }
    }

    @Override
    public void returnPrice(OrderPrice orderPrice) {
        // Stored even when null, which makes the buy button ignore clicks again.
        mOrderPrice = orderPrice;
        mPurchaseButton.setIsLoading(false);

        if(orderPrice != null) {
            NTSnackbarHelper.handleAndShowMessages(this, orderPrice.getMessages(), findViewById(android.R.id.content));

            // A zero total disables the button. Otherwise "0.#" keeps at most one decimal, using
            // the default locale's separator: 125.0 shows as "125,-".
            if(orderPrice.getAppTotal() != 0) {
                Common.enableView(mPurchaseButton);

                DecimalFormat df = new DecimalFormat("0.#");
                mPurchaseButton.setRightText(df.format(orderPrice.getAppTotal()) + ",-");
            } else {
                Common.disableView(mPurchaseButton);
            }
        }
    }

    /**
     * Returns the first date that the extended validity is valid - whether that date is today/in the past or
     * in the future
     * @param event Event to look in
     * @return the date
     */
    private static Date getFirstValidExtendedValidityDate(Event event) throws ParseException {
        //Dates from the serve - they are probably in UTC
        SimpleDateFormat dateSimpleFormat = getIso8601DateFormat();
        //We want to make sure / assert that the dates we get from the server are UTC
        //(as the 'Z' suffix suggests)
        dateSimpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Current instant in milliseconds; the calendar's time zone does not change this value.
        long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime();
        List<EventValidityRange> ranges = event.getExtendedvalidityranges();
        // First pass: if now lies inside any range, both ends inclusive, today's date is returned.
        // Parse errors propagate to the caller. updateUI only calls this with a non-null,
        // non-empty list.
        for (EventValidityRange range : ranges) {
            Date startDate = dateSimpleFormat.parse(range.getStart());
            Date endDate = dateSimpleFormat.parse(range.getEnd());

            long startStamp = startDate.getTime();
            long endStamp = endDate.getTime();

            if(startStamp <= now && endStamp >= now) {
                //We're already inside a range - return today's date
                return Calendar.getInstance().getTime();
            }
        }

        //We're proberly still here - we aren't in any of the datas
        //So now - lets find the range which is first but later than now

        for (EventValidityRange range : ranges) {
            // Second pass returns the start of the first range in list order that begins at or
            // after now, not the earliest: future ranges listed as July then May give July.
            Date startDate = dateSimpleFormat.parse(range.getStart());
            long startStamp = startDate.getTime();

            if (startStamp >= now) {
                //Wee - we found a match
                return startDate;
            }
        }

        //No range starts after now
        return null;
    }

    /**
     * The Z is literal text, not a zone, so the time zone each caller sets decides how the text is
     * read.
     */
    private static SimpleDateFormat getIso8601DateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.forLanguageTag("da-DK"));
    }

    /**
     * Runs from returnEvent. Sets title and description, picks the start time and availability
     * text, shows either the buy button or the purchase window, seeds the ticket list, shows the
     * stepper or the traveller row, and finally requests a price.
     */
    private void updateUI() {
        // Set toolbar title
        mToolbarTitle.setText(mEvent.getTitle());

        // Set description
        if (mEvent.getDescription() == null || mEvent.getDescription().equals("")) {
            mDescription.setVisibility(View.GONE);
        } else {
            // The description is rendered as HTML; the info button opens it in a full dialog.
            mDescription.setText(Html.fromHtml(mEvent.getDescription()));

            mInfoButton.setOnClickListener(view -> {
                InformationFullDialog.newInstance(mEvent.getTitle(), mEvent.getDescription())
                        .show(getFragmentManager(), "");
            });

            mInfoButton.setVisibility(View.VISIBLE);
        }

        // The presenter turned the event's times into Copenhagen clock times, still ending in Z.
        SimpleDateFormat dateFormat = getIso8601DateFormat();
        // Parsing in Copenhagen time turns those clock times back into correct instants.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd. MMMM yyyy", Locale.forLanguageTag("da-DK"));
        // Display formats use the device's time zone.
        displayDateFormat.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat displayDateTimeFormat = new SimpleDateFormat("dd. MMMM yyyy, HH:mm", Locale.forLanguageTag("da-DK"));
        displayDateTimeFormat.setTimeZone(TimeZone.getDefault());

        //Check for a default time - the predetermined datetime
        if (mEvent.getPredetermineddatetime() != null && !mEvent.getPredetermineddatetime().equals("")) {
            // The start time comes from the predetermined datetime first; otherwise, when a
            // purchase start exists, from the usage start or the extended validity ranges. On a
            // parse failure the current time created here is kept.
            Date preDeterminedDateTime = new Date();

            try {
                preDeterminedDateTime = dateFormat.parse(mEvent.getPredetermineddatetime());
            } catch (Exception e) {
                Timber.e(e.getStackTrace().toString());
            }

            // A predetermined time is fixed, so it is shown and priced without the "now" option.
            mSelectedDateTime = preDeterminedDateTime;

            updateTimePicker();

            String startDate = displayDateFormat.format(preDeterminedDateTime);
            mTextDateAvailable.setText(getString(R.string.special_events_available, startDate));

            mTextDateAvailable.setVisibility(View.VISIBLE);

            // Add as now is always false for predetermined datetime
            mEventPost.setAddedAsNow(false);
        } else if (mEvent.getPurchasestarttime() != null && !mEvent.getPurchasestarttime().equals("")) {
            // This branch is entered on the purchase start time, but the ticket start is read from
            // the usage start time.
            Date usageStartDate = new Date();
            Calendar now = Calendar.getInstance();

            // Try to grab the starttime from usagestarttime
            try {
                usageStartDate = dateFormat.parse(mEvent.getUsagestarttime());
            } catch (Exception e) {
                Timber.e(e);

                //Is this an event which has extended validity dates? So then use the first extended validity date instead
                try {
                    // When the usage start is missing or unreadable, the first extended validity
                    // date is used, and it is written straight into mSelectedDateTime, possibly as
                    // null.
                    if(mEvent.getExtendedvalidityranges() != null && mEvent.getExtendedvalidityranges().size() > 0) {
                        usageStartDate = getFirstValidExtendedValidityDate(mEvent);
                        mSelectedDateTime = usageStartDate;
                    }
                } catch (Exception ex) {
                    Timber.e(ex);
                }

            }


            // If the usagestarttime is in the past or empty, we set selectedDateTime to now.
            if (mSelectedDateTime == null && (usageStartDate == null || usageStartDate.getTime() <= now.getTime().getTime())) {
                mSelectedDateTime = now.getTime();
                mEventPost.setAddedAsNow(true);
            } else {
                mSelectedDateTime = usageStartDate;
                mEventPost.setAddedAsNow(false);
                updateTimePicker();
            }

            // Start and end both present show a range with times; a start alone shows only its
            // date.
            if (mEvent.getUsagestarttime() != null && !mEvent.getUsagestarttime().equals("") && mEvent.getUsageendtime() != null && !mEvent.getUsageendtime().equals("")) {
                try {
                    String startDateText = displayDateTimeFormat.format(dateFormat.parse(mEvent.getUsagestarttime()));
                    String endDateText = displayDateTimeFormat.format(dateFormat.parse(mEvent.getUsageendtime()));

                    mTextDateAvailable.setText(getString(R.string.special_events_available2, startDateText, endDateText));
                    mTextDateAvailable.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    Timber.e(e.getStackTrace().toString());
                }
            } else if (mEvent.getUsagestarttime() != null && !mEvent.getUsagestarttime().equals("")) {
                try {
                    String startDateText = displayDateFormat.format(dateFormat.parse(mEvent.getUsagestarttime()));

                    mTextDateAvailable.setText(getString(R.string.special_events_available, startDateText));
                    mTextDateAvailable.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }

        //Extended Validity - they are not shown, as we already sort of (sneakt) show it above :-)
        if (mEvent.getExtendedvalidityranges() != null && mEvent.getExtendedvalidityranges().size() > 0) {
            // Events with extended validity never show this text, whatever was set above.
            mTextDateAvailable.setVisibility(View.GONE);
        }

        // When the customer cannot pick the start, the picker row is drawn dimmed; its click
        // listener also ignores taps.
        if (!mEvent.getCustomerselectsstarttime()) {
            mTimePickerLayout.setBackground(getDrawable(R.drawable.layout_border20));
            mClockImage.setColorFilter(ContextCompat.getColor(this, R.color.teal_blue20), PorterDuff.Mode.SRC_IN);
        }

        // Check if we can purchase now - purchase button should only be
        // visible the correct time of the year.
        if (mEvent.getShowpurchase()) {
            // Without showpurchase the purchase window is shown instead, and calculatePrice sends
            // no price request.
            mPurchaseButton.setVisibility(View.VISIBLE);
        } else {
            try {
                String startDate = displayDateTimeFormat.format(dateFormat.parse(mEvent.getPurchasestarttime()));
                String endDate = displayDateTimeFormat.format(dateFormat.parse(mEvent.getPurchaseendtime()));

                mTextDatePurchase.setText(getString(R.string.special_events_purchasable, startDate, endDate));
            } catch (ParseException e) {
                Timber.e(e.getStackTrace().toString());
            }
            mTextDatePurchase.setVisibility(View.VISIBLE);
        }

        /*
        Set up travelers
        Create an CustomTicketType from the EventPrice.
        * The first ticketType will be set to 1, as it's required one person to buy ticket

         */
        boolean first = true;
        // Only the first price gets quantity 1; the others keep what the CustomTicketType
        // constructor gives. Each call appends to the existing list.
        for (EventPrice price : mEvent.getPrices()) {
            CustomTicketType tempTicketType = new CustomTicketType(price);

            // If there is more than one ticket, we set only the first to 1
            // Otherwise no ticket type would have a quantity
            if (first) {
                tempTicketType.setQuantity(1);
                first = false;
            }

            mCustomTicketList.add(tempTicketType);
        }

        // Standard-price events use the stepper and mAmount; the others use the traveller row and
        // mCustomTicketList.
        if (mEvent.getUsestandardprice()) {
            initAmountUI();
        } else {
            mTicketTypeLayout.setVisibility(View.VISIBLE);

            // set custom ticket type text
            updateTravelersUI();
        }

        // First price request for this event.
        calculatePrice();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.RequestCodes.REQUEST_TICKET_TYPE:
                switch (resultCode) {
                    // The returned list replaces the old one and updateTravelersUI reprices. Other
                    // result codes leave the list as it was.
                    case Constants.RequestCodes.RESULT_TICKET_TYPE:
                        // Updates version of additional tickets returned from CustomTicketTypeActivity
                        mCustomTicketList.clear();
                        mCustomTicketList = data.getExtras().getParcelableArrayList("RETURN_TICKET_TYPE");

                        // Update UI
                        updateTravelersUI();
                        break;
                }
                break;

            case Constants.RequestCodes.MOBILE_PAYMENT_REQUEST_CODE:
                // The lambda shows the loading dialog and asks the presenter to confirm the most
                // recently stored order id; the answer arrives in one of the returnMobilePay
                // methods.
                MobilePayHelper.handleOnResult(this, requestCode, resultCode, () -> {
                    mLoadingDialog.show(getFragmentManager(), "");
                    mPresenter.confirmMobilePay(MobilePayHelper.getMostRecentMobilePayOrderId(this));
                    return null;
                });
                break;

            case Constants.RequestCodes.REQUEST_QUICKPAY:
                // A finished payment is passed on to the calling activity with the same data, and
                // this screen closes.
                if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
                    setResult(Constants.RequestCodes.RESULT_QUICKPAY, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void returnMobilePaySuccess() {
        mLoadingDialog.dismiss();
        // Tells the caller the purchase went through.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void returnMobilePayFailure(String message) {
        // Dismissing or showing after the activity's state is saved can throw
        // IllegalStateException; it is logged so the screen does not crash.
        try {
            mLoadingDialog.dismiss();
            NTSnackbarHelper.show(this, getString(R.string.mobile_pay_error), findViewById(android.R.id.content), false);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void returnMobilePayCancelled() {
        try {
            // Same handling as a failure, with the cancel message.
            mLoadingDialog.dismiss();
            NTSnackbarHelper.show(this, getString(R.string.mobile_pay_cancel), findViewById(android.R.id.content), false);
        } catch (IllegalStateException e) {
            Timber.e(e);
        }

    }

    /**
     * Builds "N x label". With several types in use, N is the total and the label is the generic
     * traveller string; with one, N and the label come from that type. A trailing "s" is added
     * when N exceeds 1 and the language isn't Danish, so 2 adults and 1 child give "3 x " plus the
     * traveller string plus "s".
     */
    private void updateTravelersUI() {
        String travelersText;

        if (isMultipleTicketTypes()){
            travelersText = totalTickets() + " x " + getString(R.string.ticket_type_traveler);

            if (totalTickets() > 1 && !(Locale.getDefault().getLanguage().equals("da"))) {
                travelersText = travelersText + "s";
            }
        } else {
            // Reached only when at most one type has a non-zero quantity; it is the first type
            // with a non-zero quantity.
            CustomTicketType ticket = getTravelersTicket();
            travelersText = ticket.getQuantity() + " x " + ticket.getName();

            if (ticket.getQuantity() > 1 && !(Locale.getDefault().getLanguage().equals("da"))) {
                travelersText = travelersText + "s";
            }
        }

        mTravelersText.setText(travelersText);
        calculatePrice();
    }

    /**
     * Checks if a more than one unique ticket type has been selected
     * @return true if more than one unique ticket type has been selected
     */
    private boolean isMultipleTicketTypes(){
        // The sum equals the largest quantity only when at most one type is non-zero: [2, 0, 0]
        // gives 2 and 2, so false; [1, 1] gives 2 and 1, so true; all zeros give false.
        int totalTickets = 0, quantity = 0;

        for (CustomTicketType t : mCustomTicketList){
            if (t.getQuantity() > quantity){
                quantity = t.getQuantity();
            }

            totalTickets = (totalTickets + t.getQuantity());
        }

        return totalTickets != quantity;
    }

    /**
     * Sums the total amount of tickets in mCustomTicketList
     * @return total amount of tickets
     */
    private int totalTickets(){
        int totalTickets = 0;
        for (CustomTicketType t : mCustomTicketList){
            totalTickets = (totalTickets + t.getQuantity());
        }
        // An all-zero list is reported as 1, so [0, 0] returns 1.
        if (totalTickets == 0) {
            totalTickets++;
        }

        return totalTickets;
    }

    private CustomTicketType getTravelersTicket (){
        // Returns the first type with a non-zero quantity, or null when all are zero.
        for (CustomTicketType t : mCustomTicketList){
            if(t.getQuantity() != 0){
                return t;
            }
        }
        return null;
    }

    /*
    TimePicker Section
     */
    private void showDatePicker() {
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.forLanguageTag("da-DK"));
        displayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance(TimeZone.getDefault());

        if (mSelectedDateTime != null) {
            now.setTime(mSelectedDateTime);
        }

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setThemeDark(true);
        try {

            // Extended validity
            List<EventValidityRange> validityElements = mEvent.getExtendedvalidityranges();
            if (validityElements != null && validityElements.size() != 0) {
                datePickerDialog.setSelectableDays(mEvent.getExtendedvaliditydatesAsCalendarList());
            } else {
                // Sets the minimum date to the purchasestart time
                Date minDate = displayFormat.parse(mEvent.getPurchasestarttime());
                Calendar min = Calendar.getInstance();
                min.setTime(minDate);

                // Sets the maximum date to the purchaseendtime
                Date maxDate = displayFormat.parse(mEvent.getPurchaseendtime());
                Calendar max = Calendar.getInstance();
                max.setTime(maxDate);

                datePickerDialog.setMinDate(min);
                datePickerDialog.setMaxDate(max);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorButton));
        datePickerDialog.show(getFragmentManager(), "DATEPICKER");
    }

    private void showTimePicker() {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());

        // mSelectedDate keeps the clock time from when the date was picked, so the dialog first
        // shows the current time.
        if (mSelectedDate != null) {
            now.setTime(mSelectedDate);
        }

        TimePickerDialog tpd = TimePickerDialog.newInstance(PurchaseSpecialActivity.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        List<EventValidityRange> ranges = mEvent.getExtendedvalidityranges();

        // With validity ranges, hours are limited to the range that holds the chosen date. Bounds
        // are read as UTC and then shown in the device zone, so a 08:00:00Z start on a Copenhagen
        // summer device gives a minimum of 10:00. Any exception here is logged and leaves the
        // dialog unbounded.
        if (ranges != null && ranges.size() > 0 && mSelectedDate != null) {
            // Specific hours for Extended Validity
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.forLanguageTag("da-DK"));
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                EventValidityRange range = mEvent.getExtendedvalidityRangeForDate(mSelectedDate);

                // Use date from range to get hour/min/sec
                Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date startDate = simpleDateFormat.parse(range.getStart());

                start.setTime(startDate);
                start.setTimeZone(TimeZone.getDefault());

                Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date endDate = simpleDateFormat.parse(range.getEnd());

                end.setTime(endDate);
                end.setTimeZone(TimeZone.getDefault());

                tpd.setMinTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), start.get(Calendar.SECOND));
                tpd.setMaxTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        tpd.setThemeDark(true);
        tpd.setAccentColor(getResources().getColor(R.color.colorButton));
        tpd.show(getFragmentManager(), "TIMEPICKER");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only the date fields are set, so the current hour, minute and second stay in the value.
        Calendar now = Calendar.getInstance();
        now.set(year, monthOfYear, dayOfMonth);

        mSelectedDate = now.getTime();
        showTimePicker();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar now = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(mSelectedDate);

        // The picked date is combined with the picked hour, minute and second in the device's time
        // zone; milliseconds keep the current value.
        now.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
        mSelectedDateTime = now.getTime();

        // Reset the addedasnow parameter, as we are manually setting the datetime
        mEventPost.setAddedAsNow(false);

        // Shows the new time and reprices through calculatePrice.
        updateTimePicker();
    }

    private void updateTimePicker() {
        // Shows the start in the device zone with Danish month names.
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK"));

        String date = displayDateFormat.format(mSelectedDateTime);
        mDateTime.setText(date);

        // Only show the reset image if adding as now is allowed and
        // we are within the purchase time.
        if (mEvent.getAllowaddedasnow() && withinPurchaseTime()) {
            mResetImage.setVisibility(View.VISIBLE);
        }

        // Every caller reprices through this line, including the calls from updateUI.
        calculatePrice();
    }

    /**
     * The window bounds carry a literal 'Z' but are Copenhagen clock times, as the presenter wrote
     * them. Both comparisons are strict.
     */
    private boolean withinPurchaseTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.forLanguageTag("da-DK"));
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        Date startDate = new Date();
        Date endDate = new Date();
        Calendar now = Calendar.getInstance();

        try {
            startDate = sdf.parse(mEvent.getPurchasestarttime());
            endDate = sdf.parse(mEvent.getPurchaseendtime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If a parse fails, the end bound stays at its creation time, at or before now, so the
        // result is false.
        return (startDate.getTime() < now.getTime().getTime() && endDate.getTime() > now.getTime().getTime());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
