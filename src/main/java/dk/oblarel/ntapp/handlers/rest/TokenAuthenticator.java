package dk.oblarel.ntapp.handlers.rest;

import android.content.Context;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.restapi.AuthToken;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * OkHttp calls authenticate after a 401 from the app backend. Returning a request retries it;
 * returning null hands the 401 to the caller.
 */
public class TokenAuthenticator implements Authenticator {
    private Context mContext;
    private ServiceHandler mServiceHandler;

    public TokenAuthenticator(Context context, ServiceHandler serviceHandler) {
        mContext = context;
        mServiceHandler = serviceHandler;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        StorageHandler storageHandler = StorageHandler.getInstance(mContext);

        // A cached token that differs from the rejected one (renewed meanwhile) is reused as is. A
        // new one is fetched when none is cached or when the cached one was the one rejected.
        AuthToken authToken = storageHandler.readFile(
                AuthToken.class,
                "CACHE_DIRECTORY",
                "FILE_AUTH_TOKEN"
        );

        if (authToken == null || ("Bearer " + authToken.getAccessToken()).equals(response.request().header("Authorization"))) {
            // Synchronous because authenticate must return the retry request directly.
            retrofit2.Response<AuthToken> authTokenResponse = mServiceHandler.postAuthTokenSync(
                    mContext.getString(R.string.client_id),
                    mContext.getString(R.string.client_secret)
            );
            // A null response means a network failure, and a null body means a non-2xx reply. In
            // both cases nothing is cached.
            if (authTokenResponse != null && authTokenResponse.body() != null) {
                authToken = authTokenResponse.body();
                storageHandler.saveFile(
                        AuthToken.class,
                        authToken,
                        "CACHE_DIRECTORY",
                        "FILE_AUTH_TOKEN"
                );
            }
        }
        // No token could be obtained; give up on authenticating this request
        if (authToken == null) {
            return null;
        }
        // header() below replaces any Authorization header already on the rejected request instead
        // of adding a second one.
        String accessToken = authToken.getAccessToken();

        // Add new header to rejected request and retry it.
        return response.request().newBuilder()
                .header("Authorization", "Bearer " + accessToken)
                .build();
    }
}
