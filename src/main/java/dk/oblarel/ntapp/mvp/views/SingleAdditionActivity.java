package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.AdditionalTicket;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.mvp.contracts.SingleAdditionActivityContract;
import dk.oblarel.ntapp.mvp.presenter.SingleAdditionActivityPresenter;
import dk.oblarel.ntapp.mvp.views.base.MobilePayPaymentActivityBase;
import dk.oblarel.ntapp.mvp.views.dialogs.InformationFullDialog;
import dk.oblarel.ntapp.mvp.views.fragments.SingleBicycleFragment;
import dk.oblarel.ntapp.mvp.views.fragments.SingleDogFragment;
import dk.oblarel.ntapp.mvp.views.fragments.SingleTicketFragment;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.MobilePayHelper;
import dk.oblarel.ntapp.utils.NTSnackbar;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;
import dk.oblarel.ntapp.utils.ToolbarHelper;

/**
 * The SingleAdditionActivity can take you to either the single-ticket, bicycle-ticket or dog-ticket
 * fragments.
 * - The fragment we go to depends on the string passed to this activity
 * - The text in the toolbar is changed accordingly
 *
 * The fragment is added to the content frame layout.
 */

public class SingleAdditionActivity extends MobilePayPaymentActivityBase implements SingleAdditionActivityContract.View {

    private SingleAdditionActivityContract.Presenter mPresenter;
    private final FragmentManager mFragmentManager = getSupportFragmentManager();
    private final Fragment mTicketFragment = new SingleTicketFragment();
    private final Fragment mBicycleFragment = new SingleBicycleFragment();
    private final Fragment mDogFragment = new SingleDogFragment();
    private AdditionalTicket mAdditionalTicket;
    private ConstraintLayout mLayout;
    private ImageView mInformationButton;

    /**
     * Null until onCreate reads the extras, and stays null when there are no extras or no ticket
     * under "SINGLE_ADDITIONAL_TICKET".
     */
    public AdditionalTicket getAdditionalTicket() {
        return mAdditionalTicket;
    }

    /**
     * The string passed in the extras decides which fragment to use.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_addition);

        mPresenter = new SingleAdditionActivityPresenter(this, this);

        Bundle bundle = getIntent().getExtras();

        /* We initialise the toolbar with back button */
        ToolbarHelper.bindToolbarWithUpButton(this);
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);

        /* Depending on which button was pressed, the correct fragment must be put into the content
        * layout.
        *
        * We also change the text in the toolbar.
        */

        if (bundle != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            String buttonPressed = bundle.getString("START_SINGLE_ADDITION");
            // Read before the transaction commits, so the ticket is already set when the added
            // fragment starts.
            mAdditionalTicket = bundle.getParcelable("SINGLE_ADDITIONAL_TICKET");

            // A value matching none of the cases adds no fragment and leaves the toolbar title as
            // laid out, but the transaction is still committed on a fresh start.
            switch (buttonPressed) {
                case "SINGLE_ADDITION_TICKET":
                    transaction.add(R.id.content, mTicketFragment);
                    toolbarTitle.setText(getString(R.string.sinadd_single));
                    break;
                case "SINGLE_ADDITION_BICYCLE":
                    transaction.add(R.id.content, mBicycleFragment);
                    toolbarTitle.setText(getString(R.string.sinadd_bicycle));
                    break;
                case "SINGLE_ADDITION_DOG":
                    transaction.add(R.id.content, mDogFragment);
                    toolbarTitle.setText(getString(R.string.sinadd_dog));
                    break;
            }

            // The first fragment goes on the back stack, so the system back action pops it rather
            // than finishing the activity. onBackPressed() then calls finishActivity() afterwards.
            // After a recreation the restored fragment is already in place.
            transaction.addToBackStack(null);
            if (savedInstanceState == null) {
                transaction.commit();
            }
        }

        mLayout = findViewById(R.id.singleAdditionLayout);
        mInformationButton = findViewById(R.id.buttonInformation);
        mInformationButton.setOnClickListener(view -> {
            // Looked up at click time, so the dialog matches whatever is in R.id.content at that
            // moment. With none of the three fragments there, title and description stay empty.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);

            String title = "";
            String description = "";

            /* We check which fragment is in use, to get the correct strings */
            if (fragment instanceof SingleTicketFragment) {
                title = getString(R.string.sinadd_ticket_about_title);
                // getText(...).toString() drops any styling spans, so the dialog receives plain
                // text.
                description = getText(R.string.sinadd_ticket_about_desc).toString();
            } else if (fragment instanceof SingleBicycleFragment) {
                title = getString(R.string.sinadd_bicycle_about_title);
                description = getText(R.string.sinadd_bicycle_about_desc).toString();
            } else if (fragment instanceof SingleDogFragment) {
                title = getString(R.string.sinadd_dog_about_title);
                description = getText(R.string.sinadd_dog_about_desc).toString();
            }

            InformationFullDialog dialog = InformationFullDialog.newInstance(title, description);

            // Shown through getFragmentManager(), not the support manager that holds the content
            // fragments.
            dialog.show(getFragmentManager(), "");
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishActivity();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Specifies what happens when the currently running subactivity has ceased.
     * A MobilePay result is confirmed through the presenter; an auto-open result is passed on
     * and this activity is finished.
     *
     * @param requestCode code from the currently running subactivity
     * @param resultCode  result from the currently running subactivity
     * @param data        from the currently running subactivity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8000 is handled as a MobilePay result. The loading dialog shown here is
        // dismissed by returnSuccess() or the base class's failure and cancel handlers.
        if (requestCode == Constants.RequestCodes.MOBILE_PAYMENT_REQUEST_CODE) {
            MobilePayHelper.handleOnResult(this, requestCode, resultCode, () -> {
                mLoadingDialog.show(getFragmentManager(), "");
                mPresenter.confirmMobilePay(MobilePayHelper.getMostRecentMobilePayOrderId(this));
                return null;
            });
        } else if (requestCode == Constants.RequestCodes.REQUEST_QUICKPAY && resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
            setResult(Constants.RequestCodes.RESULT_QUICKPAY, data);
            finish();
        }
    }

    @Override
    public void returnSuccess() {
        mLoadingDialog.dismiss();
        // The snackbar is attached to the window content view and finish() follows immediately.
        // 12001 tells SeparateAdditionActivity that the add-on was paid.
        NTSnackbarHelper.show(this, getString(R.string.payment_quickpay_success), getWindow().getDecorView().findViewById(android.R.id.content), true);
        setResult(Constants.RequestCodes.RESULT_SINGLE_ADDITION);
        finish();
    }

    @Override
    public void returnFailure(String message) {
        mLoadingDialog.dismiss();
        new NTSnackbar(getString(R.string.mobile_pay_error), getResources().getColor(R.color.colorSnackBG), getResources()
                .getColor(R.color.colorSnackText), 0, getResources().getDrawable(R.drawable.ic_snack_error))
                .BuildSnackbar(mLayout)
                .setDuration(-1)
                .show();
    }

    /**
     * Called when the purchase button is pressed.
     * Hands the purchase on to the payment method check.
     *
     * @param orderTicket the ticket to order
     * @param price       price
     * @param priceOld    old price, shown struck through when higher than price
     */
    public void purchaseTicket(OrderTicket orderTicket, double price, double priceOld) {
        Common.checkPaymentMethod(orderTicket, price, priceOld, this);
    }
}
