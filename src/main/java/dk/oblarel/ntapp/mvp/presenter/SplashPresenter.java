/*
 * Loads startup data for the splash screen: the terms of service and privacy policy in the device
 * language, and an auth token for the API. Each call is an independent asynchronous request. Its
 * result is written to storage, not passed to the view, so callers read it later from shared
 * preferences or the cached file. This code needs no order among the three calls. Failures are
 * only logged, and the two text requests are also reported to Crashlytics.
 */
package dk.oblarel.ntapp.mvp.presenter;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.SharedPreferencesHandler;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.handlers.rest.ServiceHandler;
import dk.oblarel.ntapp.models.restapi.AuthToken;
import dk.oblarel.ntapp.models.restapi.PrivacyPolicy;
import dk.oblarel.ntapp.models.restapi.TermsOfService;
import dk.oblarel.ntapp.mvp.contracts.SplashContract;
import dk.oblarel.ntapp.mvp.presenter.base.BasePresenter;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Presenter for the Splash fragment
 * Retrieves terms of services, privacy policy and auth token
 */
public class SplashPresenter extends BasePresenter implements SplashContract.Presenter {

    private SplashContract.View mView;
    private Context mContext;

    public SplashPresenter(SplashContract.View view, Context context) {
        Timber.d(this.getClass() + "onCreate");
        mView = view;
        mServiceHandler = ServiceHandler.getInstance(context);
        mContext = context;
    }

    @Override
    public void getTerms() {
        String language = getLanguage();
        // Only a non-null body overwrites the stored terms; after a failure, any text stored
        // earlier stays in place.
        mServiceHandler.getTerms(language, new Callback<TermsOfService>() {
            @Override
            public void onResponse(Call<TermsOfService> call, final Response<TermsOfService> response) {
                if (response.body() != null) {
                    SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(mContext);
                    sharedPreferencesHandler.setTerms(response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<TermsOfService> call, Throwable t) {
                Timber.e(t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    @Override
    public void getPrivacyPolicy() {
        String language = getLanguage();
        mServiceHandler.getPrivacyPolicy(language, new Callback<PrivacyPolicy>() {
            @Override
            public void onResponse(Call<PrivacyPolicy> call, final Response<PrivacyPolicy> response) {
                if (response.body() != null) {
                    SharedPreferencesHandler sharedPreferencesHandler = new SharedPreferencesHandler(mContext);
                    sharedPreferencesHandler.setPrivacyPolicy(response.body().getContent());
                }
            }

            @Override
            public void onFailure(Call<PrivacyPolicy> call, Throwable t) {
                Timber.e(t.getMessage());
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Limits the request language to the two the code accepts and falls back to English. A device
     * locale of "da" stays "da", while "de" or "sv" becomes "en".
     */
    private String getLanguage() {
        String language = Locale.getDefault().getLanguage();

        if (!language.equals("en") && !language.equals("da")) {
            language = "en";
        }
        return language;
    }

    @Override
    public void getAuthToken() {
        // The client id and secret come from string resources. The returned token is saved as a
        // file under the given cache keys, and a missing body leaves any token saved earlier
        // untouched.
        mServiceHandler.postAuthToken(mContext.getString(R.string.client_id), mContext.getString(R.string.client_secret), new Callback<AuthToken>() {
            @Override
            public void onResponse(Call<AuthToken> call, final Response<AuthToken> response) {
                if (response.body() != null) {
                    StorageHandler.getInstance(mContext).saveFile(AuthToken.class, response.body(), "CACHE_DIRECTORY", "FILE_AUTH_TOKEN");
                }
            }

            @Override
            public void onFailure(Call<AuthToken> call, Throwable t) {
                // Unlike the terms and policy requests, a failed token request is only logged and
                // printed, not sent to Crashlytics.
                Timber.e(t.getMessage());
                t.printStackTrace();
            }
        });
    }
}
