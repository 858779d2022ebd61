/*
 * Starts the app: it issues the auth token, terms and privacy policy requests through the
 * presenter, then opens IntroActivity on first launch or MainActivity otherwise.
 */
package dk.oblarel.ntapp.mvp.views;

import android.os.Bundle;

import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.mvp.contracts.SplashContract;
import dk.oblarel.ntapp.mvp.presenter.SplashPresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;

public class SplashActivity extends BaseActivity implements SplashContract.View {

    private SplashContract.Presenter mPresenter;
    private StorageHandler mStorageHandler;
    private SharedPreferencesHandler mSharedPrefsHandler;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        mPresenter = new SplashPresenter(this, this);
        mSharedPrefsHandler = new SharedPreferencesHandler(this);
        mStorageHandler = StorageHandler.getInstance(this);

        mPresenter.getAuthToken();
        mPresenter.getTerms();
        mPresenter.getPrivacyPolicy();

        // No layout is set. The first-launch flag from shared preferences alone picks the next
        // screen, right after the three requests are issued.
        if (mSharedPrefsHandler.getFirstTimeLaunch()) {
            startActivity(IntroActivity.class, true);
        } else {
            startActivity(MainActivity.class, true);
        }
    }
}
