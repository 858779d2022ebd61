/*
 * Runs a four-page intro pager (positions 0 to 3) and then opens MainActivity. The bottom button
 * moves forward one page at a time and finishes the intro on page 3; the skip button is visible
 * only on page 3 and goes straight to MainActivity. Leaving page 1 asks for fine location, whether
 * by button or by swipe, and mLocationRequested keeps the swipe from asking a second time.
 * Finishing saves a valid birthday and email to storage and may post a newsletter subscription
 * before navigating, which marks the first launch as done.
 */
package dk.oblarel.ntapp.mvp.views;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.restapi.SubscribeToNewsletterRequest;
import dk.oblarel.ntapp.mvp.contracts.IntroContract;
import dk.oblarel.ntapp.mvp.presenter.IntroPresenter;
import dk.oblarel.ntapp.mvp.views.adapters.IntroPagerAdapter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;
import dk.oblarel.ntapp.mvp.views.dialogs.LoadingDialog;
import dk.oblarel.ntapp.utils.Common;
import dk.oblarel.ntapp.utils.NTSnackbar;
import dk.oblarel.ntapp.utils.NTSnackbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class IntroActivity extends BaseActivity implements IntroContract.View, View.OnClickListener
{
    /**
     * Built in onCreate with this activity as its view.
     */
    private IntroContract.Presenter mPresenter;

    private TabLayout mTabLayout;

    public RelativeLayout mLayout;

    private ViewPager mViewPager;
    private TextView mButtonBar;
    private TextView mButtonSkip;
    /**
     * Position given by the last onPageScrolled callback; it starts at 0, so only a later callback
     * on page 1 can arm the swipe check.
     */
    private int mPreviousPage;
    /** Set once the location permission was asked for, so the move that follows asks no more. */
    private boolean mLocationRequested = false;
    public boolean mBirthdayValid = false;
    public boolean mEmailValid = false;
    public boolean mPaymentSelected = false;
    private SharedPreferencesHandler mSharedPrefsHandler;
    private StorageHandler mStorageHandler;

    /**
     * These fields are null until something outside this class assigns them, which is why
     * completeIntro null-checks the two text fields before reading them.
     */
    public EditText mBirthdayText;
    public EditText mEmailText;
    public CheckBox mNewsletterCheckbox;
    private RadioButton mMobilePayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Timber.d(getClass() + "onCreate");

        mPresenter = new IntroPresenter(this);

        // Lets the layout draw behind the system bars while keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        initialiseViews();

        // First used on a click or a network callback, so creating it after the views is enough.
        mSharedPrefsHandler = new SharedPreferencesHandler(this);
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons share this listener and are told apart by their id.
        switch (v.getId())
        {
            case R.id.buttonSkip:
                completeIntro(true);
                break;
            case R.id.buttonBottomBar:
                // Pages 0 to 2 move forward: for example, a press on page 2 selects page 3. A
                // press on page 3 finishes the intro.
                if (mViewPager.getCurrentItem() < 3)
                {
                    int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    // On page 1 without the permission the press asks for it instead of moving,
                    // and onRequestPermissionsResult moves the page. Below API 23 such a press
                    // does nothing.
                    if (mViewPager.getCurrentItem() == 1 && locationPermission != PackageManager.PERMISSION_GRANTED)
                    {
                        if (Build.VERSION.SDK_INT >= 23)
                        {
                            // Tells the swipe listener that the request was already made.
                            mLocationRequested = true;
                            requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                        }
                    }
                    else
                    {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }
                }
                else
                {
                    // Finishes without skipping, so the entered data is saved first.
                    completeIntro(false);
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        // Request code 1 is used by both the button on page 1 and the swipe from page 1 to 2, so
        // both end up here. Only the button's request, answered on page 1, moves on a page.
        if (requestCode == 1)
        {
            // An empty result array, as for a cancelled request, counts as a refusal.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (mViewPager.getCurrentItem() == 1)
                {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
            }
            else
            {
                // A refusal of the button's request still advances the page so the intro is never
                // blocked on location; the snackbar only tells the user why it is missing.
                if (mViewPager.getCurrentItem() == 1)
                {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
                // Shown on every refusal of request 1, whether it came from the button or from the
                // swipe.
                NTSnackbar snackbar = new NTSnackbar(getString(R.string.location_denied), getResources().getColor(R.color.colorSnackBG), getResources().getColor(R.color.colorSnackText), 0, getResources().getDrawable(R.drawable.ic_snack_error));
                snackbar.BuildSnackbar(findViewById(android.R.id.content)).setDuration(Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the views, attaches the pager adapter and page listener, and routes both buttons to
     * onClick.
     */
    private void initialiseViews()
    {
        mLayout = findViewById(R.id.introActivityLayout);

        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tabDots);
        mButtonBar = findViewById(R.id.buttonBottomBar);
        mButtonSkip = findViewById(R.id.buttonSkip);
        // Kept hidden until page 3 is selected.
        mButtonSkip.setVisibility(View.INVISIBLE);

        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(introPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Checked on each scroll callback, which can fire many times during one swipe.
                int locationPermission = ContextCompat.checkSelfPermission(IntroActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                // Swiping from page 1 to 2 triggers the same request as the button, unless it was
                // asked already. mPreviousPage holds the position from the last scroll callback, so
                // this fires only on the move away from page 1.
                if (position == 2 && mPreviousPage == 1 && !mLocationRequested && locationPermission != PackageManager.PERMISSION_GRANTED)
                {
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        mLocationRequested = true;
                        requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 1);
                    }
                }
                // Stored after the check so that the next callback compares against this position.
                mPreviousPage = position;
            }

            @Override
            public void onPageSelected(int position)
            {
                // Page 3 is the last page: skip appears, the button reads okay and is enabled only
                // when both the birthday and the email are valid.
                if (position != 3)
                {
                    mButtonSkip.setVisibility(View.INVISIBLE);

                    Common.enableView(mButtonBar);
                    mButtonBar.setText(getString(R.string.intro_next));
                }
                else
                {
                    mButtonSkip.setVisibility(View.VISIBLE);

                    enableOkayButton();
                    mButtonBar.setText(getString(R.string.okay));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // The dots follow the pager, and the true flag refreshes them if the adapter changes.
        mTabLayout.setupWithViewPager(mViewPager, true);

        mButtonBar.setOnClickListener(this);
        mButtonSkip.setOnClickListener(this);
    }


    /**
     * With skip true it navigates at once and saves nothing. Otherwise only the email branch
     * navigates: at once when the newsletter box is unchecked, or after a successful subscription
     * when it is checked. The birthday is saved on its own, whatever happens to the email.
     */
    private void completeIntro(Boolean skip)
    {
        mStorageHandler = StorageHandler.getInstance(this);

        //If skip option is enabled
        if (skip)
        {
            navigateToMain();
        }
        else
        {
            //Save the birthday to file
            if (mBirthdayText != null && !mBirthdayText.getText().toString().equals("") && mBirthdayValid)
            {
                String birthday = mBirthdayText.getText().toString();
                // Stored with the same directory and file keys that the email uses below,
                // differing only in the file name.
                mStorageHandler.saveFile(String.class, birthday, "CACHE_DIRECTORY", "FILE_BIRTHDAY");
            }

            //Save the email to file
            if (mEmailText != null && !mEmailText.getText().toString().equals("") && mEmailValid)
            {
                String email = mEmailText.getText().toString();

                // The email is saved before the subscription is tried, so a failed request still
                // leaves it stored.
                mStorageHandler.saveFile(String.class, email, "CACHE_DIRECTORY", "FILE_EMAIL");

                // Has the user opted in for the newsletter?
                if (!mNewsletterCheckbox.isChecked())
                {
                    navigateToMain();
                }
                else
                {
                    // Both callback paths dismiss this dialog before they navigate or report an
                    // error.
                    final LoadingDialog loadingDialog = LoadingDialog.newInstance(false);
                    loadingDialog.show(getFragmentManager(), "");

                    ServiceHandler.getInstance(this).postSubscribeToNewsletter(new SubscribeToNewsletterRequest(email), new Callback<Void>()
                    {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response)
                        {
                            if (response.isSuccessful())
                            {
                                // Set only on a successful response; a failure leaves this
                                // preference untouched.
                                mSharedPrefsHandler.setDidShowNewsletterSubscription(true);

                                loadingDialog.dismiss();
                                navigateToMain();
                            }
                            else
                            {
                                // A non-successful HTTP status is handled like a network failure,
                                // leaving the user on page 3 to press okay again.
                                handleNewsletterSubscriptionFailure();
                            }
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t)
                        {
                            Timber.e(t);

                            handleNewsletterSubscriptionFailure();
                        }

                        private void handleNewsletterSubscriptionFailure()
                        {
                            loadingDialog.dismiss();

                            // The snackbar is anchored to the content view of the window's decor
                            // view.
                            NTSnackbarHelper.show(IntroActivity.this, getString(R.string.error_message_network), getWindow().getDecorView().findViewById(android.R.id.content), false);
                        }
                    });
                }
            }
        }
    }

    private void navigateToMain()
    {
        mMobilePayButton = findViewById(R.id.buttonMobilepay);

        //Set first time launch to false and start the MainActivity
        mSharedPrefsHandler.setFirstTimeLaunch(false);
        // Clearing the first-launch flag comes before starting MainActivity, so the flag is
        // already false when it opens.
        startActivity(MainActivity.class, true);
    }

    /**
     * Called when page 3 is selected; being public, it can be called again whenever a validity
     * flag changes.
     */
    public void enableOkayButton()
    {
        if (mEmailValid && mBirthdayValid)
        {
            Common.enableView(mButtonBar);
        }
        else
        {
            Common.disableView(mButtonBar);
        }
    }
}
