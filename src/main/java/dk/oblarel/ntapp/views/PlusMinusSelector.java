/*
 * Counter widget with minus and plus buttons around a text view, and that text is the only place
 * the value is held. Clicks read the text, step it by one and pass the result to setCounter.
 * setCounter clamps the value to the allowed range, enables or disables each button at the bounds,
 * writes the text and notifies the listener. setMinAllowedValue and setMaxAllowedValue move the
 * bounds and pull the counter back inside them through the same path.
 */
package dk.oblarel.ntapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.utils.Common;

public class PlusMinusSelector extends ConstraintLayout {
    private Context mContext;

    // UI Elements
    private TextView mCounterTextView;
    private ImageView mMinusButton;
    private ImageView mPlusButton;

    // Private vars
    private int mMinAllowedValue = 0;
    /**
     * Both bounds are inclusive, and by default they allow 0 up to Integer.MAX_VALUE.
     */
    private int mMaxAllowedValue = Integer.MAX_VALUE;
    private IPlusMinusSelectorOnChangeListener mOnChangeListener = null;

    public PlusMinusSelector(Context context) {
        super(context);

        Init(context, null);
    }

    public PlusMinusSelector(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        Init(context, attributeSet);
    }

    public PlusMinusSelector(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        Init(context, attributeSet);
    }

    /**
     * The views must be looked up first, because the listener and accessibility setup write to
     * those fields.
     */
    private void Init(Context context, AttributeSet attrs) {
        mContext = context;
        final LayoutInflater layoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_plusminus_selector, this, true);

        prepareViews();
        prepareClickListeners();
        prepareAccessibility(context, attrs);
    }

    private void prepareAccessibility(Context context, AttributeSet attrs) {
        // A missing attribute gives resource id 0, which leaves that button's description unset;
        // the finally block recycles the TypedArray even if a lookup throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PlusMinusSelector, 0, 0);

        try {
            // index 0: minus button description, index 1: plus button description
            int minusResourceId = a.getResourceId(R.styleable.PlusMinusSelector_minusDescription, 0);
            int plusResourceId = a.getResourceId(R.styleable.PlusMinusSelector_plusDescription, 0);

            if (minusResourceId != 0) {
                mMinusButton.setContentDescription(context.getResources().getString(minusResourceId));
            }

            if (plusResourceId != 0) {
                mPlusButton.setContentDescription(context.getResources().getString(plusResourceId));
            }

        } finally {
            a.recycle();
        }
    }

    private void prepareViews() {
        mCounterTextView = findViewById(R.id.view_plusminus_selector_counter_textview);
        mPlusButton = findViewById(R.id.view_plusminus_selector_plus_button);
        mMinusButton = findViewById(R.id.view_plusminus_selector_minus_button);
        // Minus starts disabled, matching a counter at the default minimum of 0, until setCounter
        // first runs.
        Common.disableView(mMinusButton);
    }

    private void prepareClickListeners() {
        mPlusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamping a step past a bound is left to setCounter.
                int counterValue = getCounter();
                counterValue++;
                setCounter(counterValue);
            }
        });

        mMinusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int counterValue = getCounter();
                counterValue--;
                setCounter(counterValue);
            }
        });
    }

    public int getCounter() {
        // The displayed text is the only stored value, so text that is not an integer makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(mCounterTextView.getText().toString());
    }

    /**
     * Example with min 0 and max 3: 5 becomes 3 with minus enabled and plus disabled, -1 becomes 0
     * with minus disabled and plus enabled, and 2 enables both. The listener fires on every call,
     * even when the value did not change.
     */
    public void setCounter(int value) {
        int newValue = value;

        // Change enabled depending on whether its min or max
        if (newValue <= mMinAllowedValue) {
            newValue = mMinAllowedValue;
            Common.disableView(mMinusButton);
        } else {
            Common.enableView(mMinusButton);
        }

        // Reaching exactly the maximum already disables plus, just as reaching the minimum
        // disables minus.
        if (newValue < mMaxAllowedValue) {
            Common.enableView(mPlusButton);
        } else {
            newValue = mMaxAllowedValue;
            Common.disableView(mPlusButton);
        }

        // The text shows the value held within the bounds, as the listener gets it.
        mCounterTextView.setText(Integer.toString(newValue));

        // Notify the change listener
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange(newValue);
        }
    }

    /**
     * Lowering the maximum below the current counter pulls the counter down to the new maximum.
     * Raising it above the counter enables plus again.
     */
    public void setMaxAllowedValue(int value) {
        mMaxAllowedValue = value;

        int currentCounter = getCounter();
        if (currentCounter >= mMaxAllowedValue) {
            // Going through setCounter also notifies the listener, even when the counter already
            // equals the new maximum.
            setCounter(mMaxAllowedValue);
            Common.disableView(mPlusButton);
        } else {
            Common.enableView(mPlusButton);
        }
    }

    /**
     * Raising the minimum above the current counter pulls the counter up to the new minimum.
     * Lowering it below the counter enables minus again.
     */
    public void setMinAllowedValue(int value) {
        mMinAllowedValue = value;

        int currentCounter = getCounter();
        if (currentCounter <= mMinAllowedValue) {
            // As with the maximum, the listener is notified here even when the counter already
            // sits at the new minimum.
            setCounter(mMinAllowedValue);
            Common.disableView(mMinusButton);
        } else {
            Common.enableView(mMinusButton);
        }
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops notifications.
     */
    public void setOnChangeListener(IPlusMinusSelectorOnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }
}
