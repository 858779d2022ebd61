/*
 * Offers two cards, one for events and one for excursions. Each card opens SpecialHandlerActivity
 * for a result, with its own START_SPECIAL value and request code. When that screen returns a
 * QuickPay or OK result, this screen relays it to its own caller and closes. Any other result
 * leaves it open.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.mvp.contracts.SpecialContract;
import dk.oblarel.ntapp.mvp.presenter.SpecialPresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.ToolbarHelper;

public class SpecialActivity extends BaseActivity implements SpecialContract.View {

    private SpecialContract.Presenter mPresenter;
    private ConstraintLayout mExcursionLayout;
    private ConstraintLayout mEventLayout;
    private TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);

        mPresenter = new SpecialPresenter(this);

        mToolbarTitle = findViewById(R.id.toolbarTitle);
        ToolbarHelper.bindToolbarWithUpButton(this);

        initialiseUI();
    }

    /**
     * The up arrow goes through onBackPressed, so both ways out of the screen behave the same.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void initialiseUI() {
        mEventLayout = findViewById(R.id.layoutEvent);
        mExcursionLayout = findViewById(R.id.layoutExcursion);

        /*
        Event card listener
         */
        mEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpecialActivity.this, SpecialHandlerActivity.class);
                // The START_SPECIAL value chooses the fragment in SpecialHandlerActivity. The
                // request code decides how onActivityResult relays the answer.
                intent.putExtra("START_SPECIAL", "SPECIAL_EVENTS");
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_SPECIAL_EVENT);
            }
        });

        /*
        Excursion card listener
         */
        mExcursionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpecialActivity.this, SpecialHandlerActivity.class);
                intent.putExtra("START_SPECIAL", "SPECIAL_EXCURSION");
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_SPECIAL_EXCURSION);
            }
        });

    }

    /**
     *
     * @param requestCode request code of the calling activity
     * @param resultCode  result code of the calling activity
     * @param data        data of the calling activity
     *
     *
     * On return we pass on the result to the calling activity
     * Auto open = 10001
     * Event = 15000
     * Excursion = 14000
     *
     * An auto-open result from the excursion page is returned as 14001.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /* Pass the result over and finish() to close this activity. */
        if (requestCode == Constants.RequestCodes.REQUEST_SPECIAL_EXCURSION && resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
            setResult(Constants.RequestCodes.RESULT_SPECIAL_EXCURSION);
            finish();
        } else if (requestCode == Constants.RequestCodes.REQUEST_SPECIAL_EVENT || requestCode == Constants.RequestCodes.REQUEST_SPECIAL_EXCURSION || requestCode == Constants.RequestCodes.REQUEST_QUICKPAY || requestCode == Constants.RequestCodes.REQUEST_SPECIAL) {
            // Any result code other than QuickPay or RESULT_OK keeps this screen open, so the user
            // can pick a card again.
            if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
                setResult(Constants.RequestCodes.RESULT_QUICKPAY, data);
                finish();
            } else if (resultCode == RESULT_OK) {
                // RESULT_OK arrives, for example, from
                // SpecialHandlerActivity.returnMobilePaySuccess and is passed on with its data.
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
