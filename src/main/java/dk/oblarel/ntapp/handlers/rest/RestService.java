/*
 * Builds the three Retrofit clients the REST handlers use, each on its own OkHttp stack. The NT
 * API client gets request interceptors, a token-renewing authenticator and a 45-second read
 * timeout. A client for the fixed journey-planner REST address adds an Authorization header, and
 * an internal journey-planner client uses basic authentication; these two share a Gson setup with
 * custom list deserializers. Every builder stores its result in the shared static field before
 * returning it, so that field holds whichever client was built last, while ServiceHandler keeps
 * the returned instances itself.
 */
package dk.oblarel.ntapp.handlers.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.models.restapi.CoordLocation;
import dk.oblarel.ntapp.models.restapi.LocationListElement;
import dk.oblarel.ntapp.models.restapi.StopLocation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestService {

    private static Retrofit retrofit = null;

    /**
     * Takes the ServiceHandler because TokenAuthenticator asks it for a replacement token
     * synchronously, while OkHttp waits to retry the rejected request.
     */
    static Retrofit getNTAPI(Context context, ServiceHandler serviceHandler) {
        // HTTP logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);

        // Passes the request on unchanged
        Interceptor userAgent = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = chain.request().newBuilder()
                        .build();
                return chain.proceed(newRequest);
            }
        };

        TokenAuthenticator authenticator = new TokenAuthenticator(context, serviceHandler);

        // Interceptors run in the order they are added. The body logger comes first, so it records
        // each request before userAgent and authInterceptor handle it, and any headers they add do
        // not appear in the log.
        AuthInterceptor authInterceptor = new AuthInterceptor(context);

        // OkHttp builder
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(userAgent)
                .addInterceptor(authInterceptor)
                .authenticator(authenticator)
                .readTimeout(45, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.nt_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit;
    }

    static Retrofit getExternalAPI() {
        // HTTP logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);

        // Add authorization header
        Interceptor auth = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer ")
                        .build();
                return chain.proceed(newRequest);
            }
        };

        //Gson conversion
        Type listLocation = new TypeToken<List<CoordLocation>>(){}.getType();
        // A TypeToken subclass captures the full parameterized type. Gson matches the adapters
        // below by that exact Type, so only values declared as List<CoordLocation> or
        // List<StopLocation> go through the custom deserializers, and other lists keep Gson's
        // default handling.
        Type listStop = new TypeToken<List<StopLocation>>(){}.getType();

        // Register adapters
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(listLocation, new LocationListElement.CoordDeserializer())
                .registerTypeAdapter(listStop, new LocationListElement.StopDeserializer())
                .create();

        // OkHttp builder
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(auth)
                .build();

        // Retrofit resolves each relative endpoint path against this base. The base ends with a
        // slash so that the path is appended after rest.exe/ instead of replacing that last
        // segment.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://xmlopen.rejseplanen.dk/bin/rest.exe/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        return retrofit;
    }

    static Retrofit getInternalAPI(Context context) {
        // HTTP logging
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);

        //Gson conversion
        Type listLocation = new TypeToken<List<CoordLocation>>(){}.getType();
        Type listStop = new TypeToken<List<StopLocation>>(){}.getType();

        // Register adapters
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(listLocation, new LocationListElement.CoordDeserializer())
                .registerTypeAdapter(listStop, new LocationListElement.StopDeserializer())
                .create();

        // OkHttp builder
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new BasicAuthInterceptor(context.getString(R.string.xmlprd_user), context.getString(R.string.xmlprd_pw)))
                .build();

        // Uses the same Gson setup as the external client, with credentials read from string
        // resources into BasicAuthInterceptor. No authenticator is attached, so a rejected
        // response reaches the caller unchanged.
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.journey_planner_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        return retrofit;
    }
}
