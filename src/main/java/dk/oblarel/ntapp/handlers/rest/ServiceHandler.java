/*
 * Wraps the three Retrofit proxies behind one lazily created shared instance and turns each
 * endpoint into a method that starts its call at once. Most methods enqueue the call on OkHttp's
 * background threads and report through the given Callback, which Retrofit delivers on the Android
 * main thread. postAuthTokenSync instead blocks and returns the response, because the NT client's
 * TokenAuthenticator holds a reference back to this object and calls it while OkHttp waits to
 * retry a rejected request. Three price and payment methods also return their Call so that the
 * caller can cancel it.
 */
package dk.oblarel.ntapp.handlers.rest;

import android.content.Context;

import dk.oblarel.ntapp.models.Event;
import dk.oblarel.ntapp.models.LocationNT;
import dk.oblarel.ntapp.models.restapi.AuthToken;
import dk.oblarel.ntapp.models.restapi.ExcursionPrice;
import dk.oblarel.ntapp.models.restapi.LocationList;
import dk.oblarel.ntapp.models.restapi.Order;
import dk.oblarel.ntapp.models.restapi.OrderMobilePay;
import dk.oblarel.ntapp.models.restapi.OrderMobilePayStatus;
import dk.oblarel.ntapp.models.restapi.OrderPrice;
import dk.oblarel.ntapp.models.restapi.OrderTicket;
import dk.oblarel.ntapp.models.restapi.PrivacyPolicy;
import dk.oblarel.ntapp.models.restapi.QuickPayIsCompletedRequest;
import dk.oblarel.ntapp.models.restapi.QuickPayIsCompletedResponse;
import dk.oblarel.ntapp.models.restapi.SubscribeToNewsletterRequest;
import dk.oblarel.ntapp.models.restapi.TermsOfService;
import dk.oblarel.ntapp.models.restapi.TicketHistoryElement;
import dk.oblarel.ntapp.models.restapi.TicketHistoryOrder;
import dk.oblarel.ntapp.models.restapi.TicketHistoryRequest;
import dk.oblarel.ntapp.models.restapi.TicketHistoryTicket;
import dk.oblarel.ntapp.models.restapi.TicketRequest;
import dk.oblarel.ntapp.models.restapi.TicketRequestEvent;
import dk.oblarel.ntapp.models.restapi.ValidTicket;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ServiceHandler {
    /**
     * Created on the first getInstance call and then reused, so the Context given at that first
     * call is the one the clients and the authenticator keep.
     */
    private static ServiceHandler instance;
    private APIInterface apiInterfaceNT;
    private APIInterface apiInterfaceExt;
    private APIInterface apiInterfaceInt;

    private ServiceHandler(Context context) {
        // The NT client is built first and receives this object for its TokenAuthenticator. The
        // constructor makes no requests, so the authenticator can only call back after
        // construction has finished.
        apiInterfaceNT = RestService.getNTAPI(context, this).create(APIInterface.class);
        apiInterfaceExt = RestService.getExternalAPI().create(APIInterface.class);
        apiInterfaceInt = RestService.getInternalAPI(context).create(APIInterface.class);
    }

    public static ServiceHandler getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (instance == null)
            instance = new ServiceHandler(context);

        return instance;
    }

    public void postAuthToken(String clientId,
                              String clientSecret,
                              final Callback<AuthToken> callback) {
        String grantType = "client_credentials";
        Call<AuthToken> call = apiInterfaceNT.postNewToken(grantType, clientId, clientSecret);
        call.enqueue(callback);
    }

    /**
     * Runs the token request on the calling thread with execute, which blocks until the server
     * answers; TokenAuthenticator depends on this because it must hand OkHttp a finished request.
     * An IOException such as a timeout is logged and turned into null, which the authenticator
     * treats like having no token. An HTTP error status still returns a Response, but its body()
     * is null.
     */
    public retrofit2.Response<AuthToken> postAuthTokenSync(String clientId, String clientSecret) {
        String grantType = "client_credentials";
        Call<AuthToken> call = apiInterfaceNT.postNewToken(grantType, clientId, clientSecret);
        try {
            return call.execute();
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    public void postRefreshToken(String refreshToken,
                                 String clientId,
                                 String clientSecret,
                                 final Callback<AuthToken> callback) {
        String grantType = "refresh_token";
        Call<AuthToken> call = apiInterfaceNT.postRefreshToken(grantType, refreshToken, clientId, clientSecret);
        call.enqueue(callback);
    }

    public void getBusstopsList(final Callback<List<LocationNT>> callback) {
        Call<List<LocationNT>> call = apiInterfaceNT.getBusstopsList();
        call.enqueue(callback);
    }

    /**
     * Returns the enqueued Call as a raw type so that the caller can cancel a pending price
     * lookup. After a cancel, Retrofit reports onFailure to the callback instead of a response.
     */
    public Call postGetPrice(OrderTicket orderTicket, final Callback<OrderPrice> callback) {
        Call<OrderPrice> call = apiInterfaceNT.postGetPrice(orderTicket);
        call.enqueue(callback);
        return call;
    }

    public Call postGetExcursionPrice(OrderTicket orderTicket, final Callback<ExcursionPrice> callback) {
        Call<ExcursionPrice> call = apiInterfaceNT.postGetExcursionPrice(orderTicket);
        call.enqueue(callback);
        return call;
    }

    public void postCreateOrder(OrderTicket orderTicket, final Callback<Order> callback) {
        Call<Order> call = apiInterfaceNT.postCreateOrder(orderTicket);
        call.enqueue(callback);
    }

    public void postCreateOrderMobilePay(OrderTicket orderTicket, final Callback<OrderMobilePay> callback) {
        Call<OrderMobilePay> call = apiInterfaceNT.postCreateOrderMobilePay(orderTicket);
        call.enqueue(callback);
    }

    public void postTicketHistory(TicketRequest ticketRequest, final Callback<List<TicketHistoryElement>> callback) {
        Call<List<TicketHistoryElement>> call = apiInterfaceNT.postTicketHistory(ticketRequest);
        call.enqueue(callback);
    }

    public void postValidTickets(TicketRequest ticketRequest, final Callback<List<ValidTicket>> callback) {
        Call<List<ValidTicket>> call = apiInterfaceNT.postValidTickets(ticketRequest);
        call.enqueue(callback);
    }

    public void postGetTicket(TicketHistoryRequest ticketRequest, final Callback<TicketHistoryTicket> callback) {
        Call<TicketHistoryTicket> call = apiInterfaceNT.postGetTicket(ticketRequest);
        call.enqueue(callback);
    }

    public void postGetTicketsForOrder(TicketHistoryOrder ticketRequest, final Callback<List<TicketHistoryTicket>> callback) {
        Call<List<TicketHistoryTicket>> call = apiInterfaceNT.postGetTicketsForOrder(ticketRequest);
        call.enqueue(callback);
    }

    /**
     * Returns its Call in the same way as the price methods, so a pending completion check can be
     * cancelled. Only the request body is sent to the endpoint.
     */
    public Call postGetQuickPayIsComplete(String orderId, QuickPayIsCompletedRequest isCompletedRequest, final Callback<QuickPayIsCompletedResponse> callback) {
        Call<QuickPayIsCompletedResponse> call = apiInterfaceNT.postGetQuickPayIsCompleted(isCompletedRequest);
        call.enqueue(callback);
        return call;
    }

    /**
     * The id is sent as a query parameter; for example, orderId "42" requests
     * mobilepayapi/check?orderId=42.
     */
    public void getMobilePayStatus(String orderId, final Callback<OrderMobilePayStatus> callback) {
        Call<OrderMobilePayStatus> call = apiInterfaceNT.getMobilePayStatus(orderId);
        call.enqueue(callback);
    }

    public void getTerms(String language, final Callback<TermsOfService> callback) {
        Call<TermsOfService> call = apiInterfaceNT.getTerms(language);
        call.enqueue(callback);
    }

    public void getPrivacyPolicy(String language, final Callback<PrivacyPolicy> callback) {
        Call<PrivacyPolicy> call = apiInterfaceNT.getPrivacyPolicy(language);
        call.enqueue(callback);
    }

    /**
     * Uses Callback<Void> because the response body is discarded, so success can only be judged
     * from the response status.
     */
    public void postSubscribeToNewsletter(SubscribeToNewsletterRequest subscribeToNewsletterRequest, final Callback<Void> callback) {
        Call<Void> call = apiInterfaceNT.postSubscribeToNewsletter(subscribeToNewsletterRequest);
        call.enqueue(callback);
    }

    public void getEvents(TicketRequest request, final Callback<List<Event>> callback) {
        Call<List<Event>> call = apiInterfaceNT.getEventTickets(request);
        call.enqueue(callback);
    }

    public void getEvent(TicketRequestEvent request, final Callback<Event> callback) {
        Call<Event> call = apiInterfaceNT.getEventTicket(request);
        call.enqueue(callback);
    }

    /**
     * The only method that uses the internal journey-planner proxy, so its basic authentication
     * and custom Gson deserializers apply to the returned LocationList. All three arguments are
     * sent as query parameters.
     */
    public void getInternalNT(String query, String format, String useInfotext, final Callback<LocationList> callback) {
        Call<LocationList> call = apiInterfaceInt.getSearchQuery(query, format, useInfotext);
        call.enqueue(callback);
    }
}
