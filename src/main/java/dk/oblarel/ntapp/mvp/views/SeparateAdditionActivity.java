/*
 * Lists three addition kinds: bonus ticket, dog and bicycle. Each opens SingleAdditionActivity
 * with a START_SINGLE_ADDITION extra naming the kind. When that child returns its single-addition
 * result, the data is passed to this activity's caller under the single-ticket result code and
 * this screen finishes. A QuickPay result is passed on unchanged, and up navigation acts as back.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.mvp.contracts.SeparateAdditionContract;
import dk.oblarel.ntapp.mvp.presenter.SeparateAdditionPresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.utils.ToolbarHelper;

public class SeparateAdditionActivity extends BaseActivity implements SeparateAdditionContract.View {
    private SeparateAdditionContract.Presenter mPresenter;
    private ConstraintLayout mTicketLayout;
    private ConstraintLayout mDogLayout;
    private ConstraintLayout mBicycleLayout;
    /**
     * Holds the activity so the anonymous click listeners, where this refers to the listener, can
     * build intents.
     */
    private Context mContext;
    private TextView mToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_separate_addition);

        mContext = this;
        mPresenter = new SeparateAdditionPresenter(this);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        // Binds the toolbar with an up button; onSupportNavigateUp turns that into back.
        ToolbarHelper.bindToolbarWithUpButton(this);

        initialiseUI();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Only two outcomes close this screen; any other result, including a cancelled addition,
     * leaves the list open for another choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12000: single addition request, 12001: single addition result, 10001: QuickPay payment completed
        if (requestCode == Constants.RequestCodes.REQUEST_SINGLE_ADDITION && resultCode == Constants.RequestCodes.RESULT_SINGLE_ADDITION) {
            // A finished single addition is reported upward under the single-ticket result code,
            // with the child's data intent passed on as it is.
            setResult(Constants.RequestCodes.RESULT_SINGLE_TICKET, data);
            finish();
        } else if (resultCode == Constants.RequestCodes.RESULT_QUICKPAY) {
            setResult(Constants.RequestCodes.RESULT_QUICKPAY, data);
            finish();
        }
    }

    /**
     * Each row starts the same activity with the same request code; only the START_SINGLE_ADDITION
     * value tells which addition to offer.
     */
    private void initialiseUI() {
        mTicketLayout = findViewById(R.id.layoutBonusTicket);
        mDogLayout = findViewById(R.id.layoutDog);
        mBicycleLayout = findViewById(R.id.layoutBicycle);

        mTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SingleAdditionActivity.class);
                intent.putExtra("START_SINGLE_ADDITION", "SINGLE_ADDITION_TICKET");
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_SINGLE_ADDITION);
            }
        });

        mDogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SingleAdditionActivity.class);
                intent.putExtra("START_SINGLE_ADDITION", "SINGLE_ADDITION_DOG");
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_SINGLE_ADDITION);
            }
        });
        mBicycleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SingleAdditionActivity.class);
                intent.putExtra("START_SINGLE_ADDITION", "SINGLE_ADDITION_BICYCLE");
                startActivityForResult(intent, Constants.RequestCodes.REQUEST_SINGLE_ADDITION);
            }
        });
    }
}
