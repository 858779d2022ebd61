/*
 * Puts one fixed Basic Authorization header on each request that passes through the OkHttp chain,
 * replacing any Authorization header the request already carries.
 */
package dk.oblarel.ntapp.handlers.rest;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds Basic credentials to every request.
 */
public class BasicAuthInterceptor implements Interceptor {
    private String mCredentials;

    public BasicAuthInterceptor(String user, String password) {
        // The user and password are encoded once here, and every request then reuses the same
        // header value.
        mCredentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("Authorization", mCredentials)
                .build());
    }
}
