/*
 * Shows the price to pay, with the old price struck through when it is higher. When the user picks
 * card or MobilePay, it creates that kind of order through CreateOrderPresenter. The chosen method
 * is saved as the next default, and both buttons are disabled while the order is created. The
 * presenter answers through returnOrder, returnOrderMobilePay or returnOrderError, and each one
 * passes the result on and dismisses the dialog.
 */
package dk.oblarel.ntapp.mvp.views.dialogs;

import android.app.DialogFragment;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.models.restapi.Order;
import dk.oblarel.ntapp.models.restapi.OrderMobilePay;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.CreateOrderContract;
import dk.oblarel.ntapp.mvp.presenter.CreateOrderPresenter;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;

/**
 * Shows the price and lets the user pay by card or by MobilePay. The order is created at the
 * backend and handed to Common.openPaymentWindow. A platform dialog fragment, as
 * Common.checkPaymentMethod shows it on the platform fragment manager.
 */
public class PaymentDialog extends DialogFragment implements CreateOrderContract.View {

    /**
     * Stored by ordinal in SharedPreferencesHandler, so the order of the constants must stay.
     */
    public enum PaymentMethod { CARD, MOBILEPAY }

    /**
     * Argument keys. newInstance puts the values into the fragment's arguments and onCreateView
     * reads them back, so they survive when the fragment is recreated.
     */
    private static final String ARGUMENT_ORDER = "ARGUMENT_ORDER";
    private static final String ARGUMENT_PRICE = "ARGUMENT_PRICE";
    private static final String ARGUMENT_PRICE_OLD = "ARGUMENT_PRICE_OLD";

    private CreateOrderContract.Presenter mPresenter;
    private View mCardButton;
    private View mMobilePayButton;

    /**
     * Build the dialog through this, not the constructor: onCreateView reads all three arguments
     * and the style is set here.
     */
    public static PaymentDialog newInstance(OrderTicket orderTicket, double price, double priceOld) {
        PaymentDialog fragment = new PaymentDialog();
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);

        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_ORDER, orderTicket);
        args.putDouble(ARGUMENT_PRICE, price);
        args.putDouble(ARGUMENT_PRICE_OLD, priceOld);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_payment, container, false);
        // Takes the activity as context. The presenter answers through this dialog's return
        // methods.
        mPresenter = new CreateOrderPresenter(this, getActivity());

        final OrderTicket orderTicket = getArguments().getParcelable(ARGUMENT_ORDER);
        double price = getArguments().getDouble(ARGUMENT_PRICE);
        double priceOld = getArguments().getDouble(ARGUMENT_PRICE_OLD);

        TextView priceText = v.findViewById(R.id.paymentPrice);
        priceText.setText(formatPrice(price));
        TextView priceOldText = v.findViewById(R.id.paymentPriceOld);
        // The old price is shown struck through only when it is higher than the price paid.
        if (priceOld > price) {
            priceOldText.setText(formatPrice(priceOld));
            priceOldText.setPaintFlags(priceOldText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            priceOldText.setVisibility(View.GONE);
        }

        final SharedPreferencesHandler preferences = new SharedPreferencesHandler(getActivity());
        mCardButton = v.findViewById(R.id.paymentCard);
        mMobilePayButton = v.findViewById(R.id.paymentMobilePay);
        // The method chosen last time is offered first.
        (preferences.getPaymentMethod() == PaymentMethod.MOBILEPAY.ordinal() ? mMobilePayButton : mCardButton).requestFocus();

        mCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saved before ordering, so the choice is kept as the default even if creating the
                // order fails.
                preferences.setPaymentMethod(PaymentMethod.CARD.ordinal());
                // The buttons stay disabled until the dialog is dismissed, so a second tap cannot
                // send another order.
                setButtonsEnabled(false);
                mPresenter.createOrder(orderTicket);
            }
        });
        mMobilePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setPaymentMethod(PaymentMethod.MOBILEPAY.ordinal());
                setButtonsEnabled(false);
                mPresenter.createOrderMobilePay(orderTicket);
            }
        });
        return v;
    }

    private String formatPrice(double price) {
        // Two decimals in the device locale followed by the currency string, e.g. 24.5 becomes
        // "24.50" or "24,50" depending on the locale.
        return String.format(Locale.getDefault(), "%.2f %s", price, getString(R.string.general_valuta));
    }

    /**
     * Both buttons change together, because one order at a time may be in progress from this
     * dialog.
     */
    private void setButtonsEnabled(boolean enabled) {
        mCardButton.setEnabled(enabled);
        mMobilePayButton.setEnabled(enabled);
    }

    @Override
    public void returnOrder(Order order) {
        // The card order goes in the first argument and null in the second. The MobilePay answer
        // below passes them the other way round.
        Common.openPaymentWindow(order, null, getActivity());
        // dismissAllowingStateLoss lets the dialog close even if the answer arrives after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void returnOrderMobilePay(OrderMobilePay order) {
        Common.openPaymentWindow(null, order, getActivity());
        dismissAllowingStateLoss();
    }

    @Override
    public void returnOrderError(String message) {
        // The activity may be gone when the error arrives. Then no snackbar is shown, but the
        // dialog is still dismissed.
        if (getActivity() != null) {
            NTSnackbarHelper.show(getActivity(), message, getActivity().findViewById(android.R.id.content), false);
        }
        dismissAllowingStateLoss();
    }
}
