/*
 * Hosts one of three special-ticket fragments (events, travel or excursion), chosen by the
 * START_SPECIAL extra, and sets the toolbar title and information button to match. On every
 * creation it resets the shared TravelPass singleton to a 24-hour pass dated now with an empty
 * Travelers object, so the hosted fragment starts from that state. A MobilePay result is confirmed
 * through the presenter. On success the screen finishes with RESULT_OK, which SpecialActivity
 * relays to its own caller. QuickPay and OK results from screens started here are passed back the
 * same way.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.models.TravelPass;
import dk.oblarel.ntapp.models.Travelers;
import dk.oblarel.ntapp.mvp.contracts.SpecialHandlerContract;
import dk.oblarel.ntapp.mvp.presenter.SpecialHandlerPresenter;
import dk.oblarel.ntapp.mvp.views.base.MobilePayPaymentActivityBase;
import dk.oblarel.ntapp.mvp.views.dialogs.InformationFullDialog;
import dk.oblarel.ntapp.mvp.views.fragments.SpecialEventsFragment;
import dk.oblarel.ntapp.mvp.views.fragments.SpecialExcursionFragment;
import dk.oblarel.ntapp.mvp.views.fragments.SpecialTravelFragment;
import dk.oblarel.ntapp.utils.MobilePayHelper;
import dk.oblarel.ntapp.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The SpecialHandlerActivity works in the same way as the SingleAdditionActivity.
 *
 */

public class SpecialHandlerActivity extends MobilePayPaymentActivityBase implements SpecialHandlerContract.View {

    private SpecialHandlerContract.Presenter mPresenter;
    private final FragmentManager mFragmentManager = getSupportFragmentManager();
    private FrameLayout mFragmentLayout;

    /**
     * These fragments are created together with the activity. onCreate adds only the one named by
     * the extra, and only on a fresh start.
     */
    private final Fragment mEventsFragment = new SpecialEventsFragment();
    private final Fragment mTravelFragment = new SpecialTravelFragment();
    private final Fragment mExcursionFragment = new SpecialExcursionFragment();
    public List<Event> mEventList = new ArrayList<>();
    /**
     * This is a shared instance: the reset in onCreate overwrites whatever an earlier screen
     * stored in it, and any other code calling TravelPass.getInstance() sees the changes.
     */
    private TravelPass travelPass = TravelPass.getInstance();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_handler);

        mPresenter = new SpecialHandlerPresenter(this, this);
        mFragmentLayout = findViewById(R.id.content);

        /* Reset the shared travel pass to a 24-hour pass starting now */
        Calendar calendar = Calendar.getInstance();
        // Date, validity and travelers are overwritten on each creation, including after a
        // recreation.
        travelPass.setValidHours(24);
        travelPass.setDate(calendar.getTime());
        travelPass.setTravelers(new Travelers());

        ToolbarHelper.bindToolbarWithUpButton(this);
        TextView toolBarTitle = findViewById(R.id.toolbarTitle);
        ImageView informationButton = findViewById(R.id.buttonInformation);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // SpecialActivity only sends SPECIAL_EVENTS and SPECIAL_EXCURSION. An unmatched value
            // adds no fragment, but the empty transaction is still committed on a fresh start.
            String buttonPressedActivity = bundle.getString("START_SPECIAL");

            if (buttonPressedActivity.equals("SPECIAL_EVENTS")) {
                transaction.add(R.id.content, mEventsFragment);
                transaction.addToBackStack(null);
                // The click handler below has strings only for the travel and excursion pages, and
                // those are the two pages that show the button.
                informationButton.setVisibility(View.GONE);
                toolBarTitle.setText(getString(R.string.special_event_title));
            } else if (buttonPressedActivity.equals("SPECIAL_TRAVEL")) {
                transaction.add(R.id.content, mTravelFragment);
                transaction.addToBackStack(null);
                informationButton.setVisibility(View.VISIBLE);
                toolBarTitle.setText(getString(R.string.special_travel_title));
            } else if (buttonPressedActivity.equals("SPECIAL_EXCURSION")) {
                transaction.add(R.id.content, mExcursionFragment);
                transaction.addToBackStack(null);
                informationButton.setVisibility(View.VISIBLE);
                toolBarTitle.setText(getString(R.string.special_excursion_title));
            }

            // After a recreation the restored fragment is already in place.
            if (savedInstanceState == null) {
                transaction.commit();
            }
        }


        informationButton.setOnClickListener(v -> {
            // The handler looks up whatever fragment is in the content frame instead of using the
            // fields. It therefore also matches a fragment the manager restored after recreation,
            // which is a different instance from the fields.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);

            String title = "";
            String description = "";

            /* We check which fragment is in use, to get the correct strings */
            if (fragment instanceof SpecialTravelFragment) {
                title = getString(R.string.special_travel_info_title);
                description = getString(R.string.special_travel_info_desc);
            } else if (fragment instanceof SpecialExcursionFragment) {
                title = getString(R.string.special_excursion_info_title);
                description = getText(R.string.special_excursion_info_desc).toString();
            }

            InformationFullDialog dialog = InformationFullDialog.newInstance(title, description);

            dialog.show(getFragmentManager(), "");
        });

    }

    @Override
    public void onBackPressed() {
        // When one of the three hosted fragments is showing, the base class's finishActivity()
        // runs first. The default handling then pops the back stack entry that onCreate added.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (currentFragment instanceof SpecialEventsFragment || currentFragment instanceof SpecialTravelFragment || currentFragment instanceof SpecialExcursionFragment) {
            finishActivity();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     *
     * @param requestCode request code of the calling activity
     * @param resultCode  result code of the calling activity
     * @param data        data of the calling activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback handed to MobilePayHelper shows the loading dialog and asks the presenter
        // to confirm the most recent MobilePay order id.
        if (requestCode == Constants.RequestCodes.MOBILE_PAYMENT_REQUEST_CODE) {
            MobilePayHelper.handleOnResult(this, requestCode, resultCode, () -> {
                mLoadingDialog.show(getFragmentManager(), "");
                mPresenter.confirmMobilePay(MobilePayHelper.getMostRecentMobilePayOrderId(this));
                return null;
            });

        /* Pass the result over and finish() to close this activity. */
        } else if (requestCode == Constants.RequestCodes.REQUEST_QUICKPAY || requestCode == Constants.RequestCodes.REQUEST_SPECIAL) {
            if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
                setResult(Constants.RequestCodes.RESULT_QUICKPAY, data);
                finish();
            } else if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void returnMobilePaySuccess() {
        // SpecialActivity started this screen for a result. Finishing with RESULT_OK lets it pass
        // RESULT_OK on and close as well.
        super.returnMobilePaySuccess();
        setResult(RESULT_OK);
        finish();
    }
}
