/*
 * A compound view that takes a date and then a time of day through two chained dialogs, and shows
 * the result. Tapping the container opens a date dialog limited to today through 60 days ahead.
 * Choosing a date stores it and opens a time dialog. Choosing a time merges that day with the
 * chosen hour, minute and second into mSelectedDateTime, shows it in Danish and reveals the reset
 * icon. setCallback must supply an activity before the first tap, because both dialogs are shown
 * through its fragment manager.
 */
package dk.oblarel.ntapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dk.oblarel.ntapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerBox extends LinearLayout implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private ViewGroup mContainer;
    private ImageView mBackgroundImage;
    private ImageView mResetImage;
    private TextView mTitle;
    private TextView mTimeText;
    /**
     * Day picked in the date dialog. Its time-of-day fields keep the clock time at the moment of
     * picking, because onDateSet starts from Calendar.getInstance().
     */
    private Date mSelectedDate;
    /**
     * Null means no complete date and time is chosen. Both dialogs read it to decide what to
     * preselect.
     */
    private Date mSelectedDateTime = null;

    private ITimePickerCallback mCallback;
    private Activity mActivity;
    private Context mContext;

    public TimePickerBox(Context context) {
        super(context);
        init(context);
    }

    public TimePickerBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TimePickerBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public TimePickerBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * All four constructors end here. Inflating with attachToRoot true puts the layout's children
     * directly under this LinearLayout, so the findViewById calls in prepareViews only work after
     * this step.
     */
    private void init(Context context) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_timepickerbox, this, true);

        prepareViews();
        prepareClickListeners();
    }

    private void prepareViews() {
        mContainer = this.findViewById(R.id.view_timepicker_container);
        mBackgroundImage = this.findViewById(R.id.view_timepicker_background_imageview);
        mResetImage = this.findViewById(R.id.view_timepicker_reset_imageview);
        mTitle = this.findViewById(R.id.view_timepicker_title_textview);
        mTimeText = this.findViewById(R.id.view_timepicker_time_textview);
    }

    private void prepareClickListeners() {
        mContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mResetImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the combined value and its display are cleared. mSelectedDate keeps the
                // last picked day.
                mSelectedDateTime = null;
                mTimeText.setText(mContext.getString(R.string.main_purchase_time_default));
                mResetImage.setVisibility(View.GONE);

                if (mCallback != null) {
                    mCallback.onDoPrepareTrip(true);
                }
            }
        });
    }

    /**
     * The activity is required before the container can be tapped, since showDatePicker and
     * showTimePicker call mActivity.getFragmentManager().
     */
    public void setCallback(ITimePickerCallback callback, Activity activity) {
        mCallback = callback;
        mActivity = activity;
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();

        DatePickerDialog dialog;

        // With no earlier choice the dialog opens on today. Otherwise it reopens on the previously
        // chosen day.
        if(mSelectedDateTime == null) {
            dialog = DatePickerDialog.newInstance(
                    this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }else{
            Calendar preSelectedDate = Calendar.getInstance();
            preSelectedDate.setTime(mSelectedDateTime);

            dialog = DatePickerDialog.newInstance(
                    this,
                    preSelectedDate.get(Calendar.YEAR),
                    preSelectedDate.get(Calendar.MONTH),
                    preSelectedDate.get(Calendar.DAY_OF_MONTH)
            );
        }

        // This must come after the null branch has read today's fields, or that branch would
        // preselect the far end of the range. Calendar is lenient by default, so the day overflows
        // into later months: 20 March plus 60 gives 19 May.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 60);

        dialog.setThemeDark(true);
        // A fresh instance is used because the calendar variable was just moved 60 days ahead.
        dialog.setMinDate(Calendar.getInstance());
        dialog.setMaxDate(calendar);
        dialog.setAccentColor(getResources().getColor(R.color.colorButton));
        dialog.show(mActivity.getFragmentManager(), "DATEPICKER");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);

        mSelectedDate = calendar.getTime();

        if (mCallback != null) {
            mCallback.onDateSet(year, monthOfYear, dayOfMonth);
        }

        // Chaining the time dialog from here ensures mSelectedDate is set before onTimeSet reads
        // it.
        showTimePicker();
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();

        Calendar preselectedTime = Calendar.getInstance();
        preselectedTime.setTime(mSelectedDate);

        calendar.set(preselectedTime.get(Calendar.YEAR), preselectedTime.get(Calendar.MONTH), preselectedTime.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, second);
        mSelectedDateTime = calendar.getTime();

        // For 5 March at 14:30 this gives "5. marts, 14:30".
        SimpleDateFormat dtformatter = new SimpleDateFormat("d. MMMM, HH:mm", Locale.forLanguageTag("da-DK"));
        mTimeText.setText(dtformatter.format(mSelectedDateTime));

        mResetImage.setVisibility(View.VISIBLE);

        if (mCallback != null) {
            mCallback.onTimeSet(hourOfDay, minute, second);
            // The same trip notification is sent after a reset, so listeners handle both cases
            // through one path.
            mCallback.onDoPrepareTrip(true);
        }
    }

    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();

        TimePickerDialog dialog;

        // The 24-hour dialog opens on the current time, or on the earlier chosen time when one
        // exists.
        if (mSelectedDateTime == null) {
            dialog = TimePickerDialog.newInstance(
                    this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
            );

        } else {
            Calendar preselectedTime = Calendar.getInstance();
            preselectedTime.setTime(mSelectedDateTime);

            dialog = TimePickerDialog.newInstance(
                    this,
                    preselectedTime.get(Calendar.HOUR_OF_DAY),
                    preselectedTime.get(Calendar.MINUTE),
                    true
            );
        }

        dialog.setThemeDark(true);
        dialog.setAccentColor(getResources().getColor(R.color.colorButton));
        dialog.show(mActivity.getFragmentManager(), "TIMEPICKER");
    }

    /**
     * Returns an empty string only when the inflated layout held no view with the time text id.
     */
    public String getTimeText() {
        if (mTimeText == null) {
            return "";
        }

        return mTimeText.getText().toString();
    }

    /**
     * Can differ from getSelectedDateTime, because it stays set after a reset or after the time
     * dialog is dismissed.
     */
    public Date getSelectedDate() {
        return mSelectedDate;
    }

    /**
     * Null until a time has been chosen, and null again after a reset.
     */
    public Date getSelectedDateTime() {
        return mSelectedDateTime;
    }
}
