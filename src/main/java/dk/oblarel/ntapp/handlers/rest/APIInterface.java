/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method returns a Call that has not run
 * yet, and its relative path is resolved against the base URL of whichever Retrofit instance
 * created the proxy. RestService builds those instances, and ServiceHandler creates one proxy per
 * instance and starts the calls with enqueue or, for the blocking token request, execute. Request
 * bodies and responses go through the Gson converter attached to that Retrofit instance, so the
 * model classes must match the server's JSON field names.
 */
package dk.oblarel.ntapp.handlers.rest;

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

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIInterface {

    //Location search by text
    @GET("locationInternal")
    Call<LocationList> getSearchQuery(@Query("input") String query,
                                      @Query("format") String format,
                                      @Query("useInfotext") String useInfotext);

    //Bus stops
    @Headers("User-Agent: AndroidUser")
    @GET("rejseplanen/busstops")
    Call<List<LocationNT>> getBusstopsList();
    //Ticket price
    @Headers("User-Agent: AndroidUser")
    @POST("rejseplanen/GetPrice")
    Call<OrderPrice> postGetPrice(@Body OrderTicket orderTicket);
    //Excursion prices
    @Headers("User-Agent: AndroidUser")
    @POST("rejseplanen/GetExcursionPrice")
    Call<ExcursionPrice> postGetExcursionPrice(@Body OrderTicket orderTicket);
    //MobilePay order creation
    @Headers("User-Agent: AndroidUser")
    @POST("mobilepayapi/CreateOrder")
    Call<OrderMobilePay> postCreateOrderMobilePay(@Body OrderTicket orderTicket);
    //Order creation
    @Headers("User-Agent: AndroidUser")
    @POST("rejseplanen/CreateOrder")
    Call<Order> postCreateOrder(@Body OrderTicket orderTicket);
    //Application Ticket History
    @Headers("User-Agent: AndroidUser")
    @POST("rejseplanen/TicketHistory")
    Call<List<TicketHistoryElement>> postTicketHistory(@Body TicketRequest ticketRequest);
    //Application ValidTickets
    @Headers("User-Agent: AndroidUser")
    @POST("rejseplanen/ValidTickets")
    Call<List<ValidTicket>> postValidTickets(@Body TicketRequest ticketRequest);
    //Historic ticket information
    @Headers("User-Agent: AndroidUser")
    @POST("app/GetTicket")
    Call<TicketHistoryTicket> postGetTicket(@Body TicketHistoryRequest ticketRequest);
    //Historic ticket information
    @Headers("User-Agent: AndroidUser")
    @POST("app/GetTicketsForOrder")
    Call<List<TicketHistoryTicket>> postGetTicketsForOrder(@Body TicketHistoryOrder ticketOrder);
    //Quickpay payment confirmation
    @Headers("User-Agent: AndroidUser")
    @POST("app/IsComplete")
    Call<QuickPayIsCompletedResponse> postGetQuickPayIsCompleted(@Body QuickPayIsCompletedRequest quickPayIsCompletedRequest);
    //MobilePay payment confirmation
    @Headers("User-Agent: AndroidUser")
    @GET("mobilepayapi/check")
    Call<OrderMobilePayStatus> getMobilePayStatus(@Query("orderId") String orderId);
    //Gets terms of service
    @Headers("User-Agent: AndroidUser")
    @GET("terms/{language}/current")
    Call<TermsOfService> getTerms(@Path("language") String language);
    //Gets privacy policy
    @Headers("User-Agent: AndroidUser")
    @GET("cookie/{language}/current")
    Call<PrivacyPolicy> getPrivacyPolicy(@Path("language") String language);
    //Subscribes for newsletter from the application
    @Headers("User-Agent: AndroidUser")
    @POST("app/Subscribe")
    Call<Void> postSubscribeToNewsletter(@Body SubscribeToNewsletterRequest subscribeToNewsletterRequest);
    //Events for sale
    @Headers("User-Agent: AndroidUser")
    @POST("product/getEventTickets")
    Call<List<Event>> getEventTickets(@Body TicketRequest ticketRequest);
    //Events for sale
    @Headers("User-Agent: AndroidUser")
    @POST("product/getEventTicket")
    Call<Event> getEventTicket(@Body TicketRequestEvent ticketRequest);

    @FormUrlEncoded
    @Headers("User-Agent: AndroidUser")
    @POST("token")
    Call<AuthToken> postNewToken(@Field("grant_type") String grantType,
                                 @Field("client_id") String clientId,
                                 @Field("client_secret") String clientSecret);

    /**
     * Uses the same token endpoint as postNewToken with an extra refresh_token field, and
     * ServiceHandler.postRefreshToken fills grant_type with "refresh_token". Both token methods
     * parse the reply into AuthToken, so any change to the token response shape affects both
     * flows.
     */
    @FormUrlEncoded
    @Headers("User-Agent: AndroidUser")
    @POST("token")
    Call<AuthToken> postRefreshToken(@Field("grant_type") String grantType,
                                     @Field("refresh_token") String refreshToken,
                                     @Field("client_id") String clientId,
                                     @Field("client_secret") String clientSecret);

}
