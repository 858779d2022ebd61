/*
 * Compound purchase button that inflates its layout into itself and exposes a left label, a right
 * label and a progress spinner that shares the right slot. Every constructor ends in CommonInit,
 * so the child view fields are set before any setter runs. setIsLoading swaps the right label for
 * the spinner and disables the button while loading.
 */
package dk.oblarel.ntapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.utils.Common;

/*
This is a custom buy button with loading indicator.
 */

public class BuyButton extends RelativeLayout {
    /**
     * Kept only to resolve the link string in setLink.
     */
    private Context mContext;
    private RelativeLayout mPurchaseButton;
    private TextView mPurchaseButtonLeft;
    private TextView mPurchaseButtonRight;
    private ProgressBar mPurchaseProgressRight;

    public BuyButton(final Context context) {
        super(context);
        CommonInit(context);
    }

    public BuyButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        CommonInit(context);
    }

    public BuyButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CommonInit(context);
    }

    public BuyButton(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        CommonInit(context);
    }

    private void CommonInit(final Context context) {
        mContext = context;
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot as true makes this view the parent, so the findViewById calls below
        // search the inflated children.
        layoutInflater.inflate(R.layout.view_buybutton, this, true);
        mPurchaseButton = findViewById(R.id.view_buyButton_buttonPurchaseTicket);
        mPurchaseButtonRight = findViewById(R.id.view_buyButton_textPurchaseRight);
        mPurchaseButtonLeft = findViewById(R.id.view_buyButton_textPurchaseLeft);
        mPurchaseProgressRight = findViewById(R.id.view_buyButton_progressPurchaseRight);
    }

    public void setIsLoading(final boolean isLoading) {
        if (isLoading) {
            Common.disableView(mPurchaseButton);
            // INVISIBLE rather than GONE keeps the label's space, so the button keeps its size
            // while the spinner shows.
            mPurchaseButtonRight.setVisibility(INVISIBLE);
            mPurchaseProgressRight.setVisibility(VISIBLE);
        } else {
            Common.enableView(mPurchaseButton);
            mPurchaseButtonRight.setVisibility(VISIBLE);
            mPurchaseProgressRight.setVisibility(INVISIBLE);
        }
    }

    public void setRightText(final String text) {
        mPurchaseButtonRight.setText(text);
    }

    /**
     * Puts the special events link text on the left label; nothing else in this class writes that
     * label.
     */
    public void setLink() {
        mPurchaseButtonLeft.setText(mContext.getString(R.string.special_events_link));
    }
}
