package dk.oblarel.ntapp.handlers.rest;

import android.content.Context;

import java.io.IOException;

import dk.oblarel.ntapp.handlers.StorageHandler;
import dk.oblarel.ntapp.models.restapi.AuthToken;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored auth token as a Bearer header. Without a stored token the request goes out
 * as it is, and a 401 brings TokenAuthenticator in.
 */
public class AuthInterceptor implements Interceptor {
    private Context mContext;

    public AuthInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        AuthToken authToken = StorageHandler.getInstance(mContext).readFile(AuthToken.class, "CACHE_DIRECTORY", "FILE_AUTH_TOKEN");

        if (authToken != null && request.header("Authorization") == null) {
            request = request.newBuilder()
                    .header("Authorization", "Bearer " + authToken.getAccessToken())
                    .build();
        }
        return chain.proceed(request);
    }
}
